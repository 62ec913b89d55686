/*
 * Drives the main screen's clock and insights pages against a backend started before each test and
 * a freshly signed-up session. Nights are written straight into CheckInsDatabase with night().
 * open() launches the app, moves the pager to the insights page and settles, and rows() and
 * averages() read the list and statistics back as strings. The tests cover ordering and averaging,
 * the empty state, premium locking of longer spans, and a night recorded from the clock page
 * through NightActivity.
 */
package com.tellalio.android.argus.main_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.request.SignUpRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.sql.CheckInsDatabase;
import com.tellalio.android.argus.insights.InsightsFragment;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.sleeptime.FragmentClock;
import com.tellalio.android.sleeptime.NightActivity;
import com.tellalio.android.sleeptime.service.SleepTimeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final long HOUR = 3600000L;

    /**
     * A random address gives each test a new account, so accounts from earlier tests never
     * collide, and the session the sign-up returns is set as the default.
     */
    @Before
    public void signUp() throws Exception {
        AppHost.startBackend();
        SessionController.setDefaultSession(API.getInstance().callRequest(new SignUpRequest(UUID.randomUUID() + "@mail.example", "secret", null)));
    }

    /**
     * A stored night that ended at the time, went to bed at 23:00 UTC, slept the hours at the
     * efficiency.
     */
    public static CheckIn night(long end, double hours, double efficiency) {
        CheckIn night = CheckIn.create("sleepreport", null);
        night.setProperty("id", UUID.randomUUID().toString());
        night.setProperty("timezone", 0.0);
        night.setProperty("timestamp", end);
        // Start is the bedtime: subtract the sleep length, floor to a whole UTC day, then step
        // back an hour. Example: end 194400000 ms with 7 hours gives 169200000, floored to
        // 86400000, minus 3600000 is 82800000, which is 23:00 of the day before.
        night.setProperty("start", (end - (long) (hours * HOUR)) / 86400000L * 86400000L - HOUR);
        // Duration is stored in seconds while timestamps are milliseconds, so 8 hours becomes
        // 28800.0.
        night.setProperty("duration", hours * 3600);
        night.setProperty("value", efficiency);
        Map<String, Object> report = new HashMap<>();
        report.put("efficiency", efficiency);
        night.setProperty("sleepreport", report);
        return night;
    }

    public static MainActivity open() throws Exception {
        MainActivity main = (MainActivity) AppHost.launch();
        // Index 1 is the insights page; settling runs pending work so the page's views are filled
        // before they are read.
        main.viewPager.setCurrentItem(1);
        AppHost.settle();
        return main;
    }

    private static InsightsFragment insights(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof InsightsFragment) {
                return (InsightsFragment) fragment;
            }
        }
        // Fails the test rather than returning null when no InsightsFragment is attached.
        throw new AssertionError("No insights page");
    }

    public static List<String> rows(MainActivity main) {
        ListView list = insights(main).getView().findViewById(R.id.insights_list);
        List<String> rows = new ArrayList<>();
        // The visibility check makes a hidden list count as zero rows, so the empty state yields
        // an empty list. Each row is rendered fresh and reduced to "title subtitle", e.g. "8:00
        // 90%".
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.text_view_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.text_view_subtitle)).getText());
        }
        return rows;
    }

    private static List<String> averages(MainActivity main) {
        LinearLayout figures = insights(main).getView().findViewById(R.id.insights_statistics);
        List<String> averages = new ArrayList<>();
        // One entry per statistic child in layout order; the tests expect bedtime, duration, then
        // efficiency.
        for (int i = 0; i < figures.getChildCount(); i++) {
            averages.add(((TextView) figures.getChildAt(i).findViewById(R.id.statistic_value)).getText().toString());
        }
        return averages;
    }

    @Test
    public void showsTheClockAndTheNightsNewestFirstWithTheirAverages() throws Exception {
        long now = System.currentTimeMillis();
        // Nights are inserted out of order (3, 1, then 2 days ago), so the expected list proves
        // the page sorts newest first rather than keeping insertion order.
        new CheckInsDatabase().insertOrReplace(Arrays.asList(night(now - 3 * 86400000L, 7, 80),
                night(now - 86400000L, 8, 90), night(now - 2 * 86400000L, 6, 70)));
        MainActivity main = open();
        assertTrue(((MainScreenViewPager) main.viewPager.getAdapter()).getItem(0) instanceof FragmentClock);
        assertEquals(Arrays.asList("8:00 90%", "6:00 70%", "7:00 80%"), rows(main));
        // Averages of the three nights: bedtime is 23:00 for all, (8+6+7)/3 = 7:00 hours and
        // (90+70+80)/3 = 80%.
        assertEquals(Arrays.asList("23:00", "7:00", "80%"), averages(main));
        ListView list = insights(main).getView().findViewById(R.id.insights_list);
        TextView date = list.getAdapter().getView(0, null, list).findViewById(R.id.text_view_description);
        assertTrue(date.getText().length() > 0);
    }

    @Test
    public void showsTheEmptyViewWithoutNights() throws Exception {
        MainActivity main = open();
        assertEquals(new ArrayList<String>(), rows(main));
        View empty = insights(main).getView().findViewById(R.id.insights_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.message_empty_insights_sleep_time),
                ((TextView) empty.findViewById(R.id.empty_view_message)).getText().toString());
    }

    @Test
    public void locksTheLongerSpansForFreeUsersAndShowsThemToPremiumOnes() throws Exception {
        Calendar monthStart = Calendar.getInstance();
        monthStart.set(Calendar.DAY_OF_MONTH, 1);
        long now = System.currentTimeMillis();
        // One night a minute ago and one ten days before the first of this month, so only the
        // first falls inside a month span.
        new CheckInsDatabase().insertOrReplace(Arrays.asList(night(now - 60000, 8, 90),
                night(monthStart.getTimeInMillis() - 10 * 86400000L, 6, 70)));
        MainActivity main = open();
        ToggleButton month = insights(main).getView().findViewById(R.id.insights_span_month);
        month.performClick();
        AppHost.settle();
        // A free user's tap on Month leaves All selected, so the averages still cover both nights:
        // (8+6)/2 = 7:00 and (90+70)/2 = 80%.
        assertTrue(((ToggleButton) insights(main).getView().findViewById(R.id.insights_span_all)).isChecked());
        assertEquals(Arrays.asList("23:00", "7:00", "80%"), averages(main));
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialog_please_upgrade_message), shadowOf(upgrade).getMessage().toString());
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(PremiumPurchaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The receipt is stored on the backend, but the Month label keeps text before " Month"
        // until checkUserStatus re-reads the user's status below.
        API.getInstance().callRequest(new WorkoutPlanUpdateSubscribedReceiptRequest("{\"duration\":30,\"type\":\"t\","
                + "\"productId\":\"p.1m\",\"receipt\":\"{\\\"productId\\\":\\\"p.1m\\\",\\\"purchaseToken\\\":\\\"x\\\"}\"}"));
        assertTrue(month.getText().toString().endsWith(" Month"));
        new PremiumStatusHandler().checkUserStatus(SessionController.getDefaultSession());
        AppHost.settle();
        assertEquals("Month", month.getText().toString());
        month.performClick();
        AppHost.settle();
        assertTrue(month.isChecked());
        // With premium, the Month span keeps only the recent night, so the averages are that
        // night's own 8:00 and 90%.
        assertEquals(Arrays.asList("23:00", "8:00", "90%"), averages(main));
    }

    @Test
    public void startsANightOnTheClockPageAndListsItAfterTheStop() throws Exception {
        MainActivity main = open();
        main.viewPager.setCurrentItem(0);
        FragmentClock clock = (FragmentClock) ((MainScreenViewPager) main.viewPager.getAdapter()).getItem(0);
        clock.getView().findViewById(R.id.clock_start).performClick();
        AppHost.settle();
        // The intent started by the clock's start button is taken from the application's shadow
        // and built into a real NightActivity.
        Activity night = Robolectric.buildActivity(NightActivity.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()).setup().get();
        AppHost.settle();
        // Moving the system clock 20 minutes forward makes the recorded night last 20 minutes,
        // which the insights row shows as "0:20".
        ShadowSystemClock.advanceBy(Duration.ofMinutes(20));
        AppHost.settle();
        night.findViewById(R.id.night_stop).performClick();
        AppHost.settle();
        // After the stop, the running service must be back to IDLE, read through its binder.
        assertEquals(SleepTimeService.State.IDLE, AppHost.runningService(SleepTimeService.class).onBind(null).getStateEnum());
        main.viewPager.setCurrentItem(1);
        AppHost.settle();
        assertEquals(1, rows(main).size());
        assertTrue(rows(main).get(0).startsWith("0:20"));
    }
}
