/*
 * Robolectric tests cover ReportsActivity, with a fresh sign-up before each test. Nights are
 * uploaded through the running CheckInsSyncService, and the screen is opened either from a
 * check-in's details or through ReportsActivity.start. A report is requested with the generate
 * button. The tests follow the month picker, the profile name, the generated report's web page,
 * the list of earlier reports with its empty and failed captions, and the loading of older reports
 * when the list scrolls.
 */
package com.tellalio.android.argus.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.main_menu.MainActivityTest;
import com.tellalio.android.argus.permissions.DialogActivity;
import com.tellalio.android.argus.settings.GeneralSettingsActivityTest;
import com.tellalio.android.argus.settings.MonthPickerActivity;
import com.tellalio.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportsActivityTest {

    /**
     * Fixed timestamps keep the month grouping independent of the day the tests run.
     */
    private static final long OCTOBER_10 = at(Calendar.OCTOBER, 10);
    private static final long OCTOBER_20 = at(Calendar.OCTOBER, 20);
    private static final long NOVEMBER_5 = at(Calendar.NOVEMBER, 5);

    @Before
    public void signUp() throws Exception {
        AppHost.signUp();
    }

    private static long at(int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time's seconds and milliseconds, so each value is exactly
        // 07:00 local time on the given day of the fixed year.
        calendar.clear();
        calendar.set(2026, month, day, 7, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Uploads a night of 8 hours that ended at each time.
     */
    private static List<CheckIn> storeNights(long... ends) {
        List<CheckIn> nights = new ArrayList<>();
        for (long end : ends) {
            // Each night is built by MainActivityTest.night with 8 hours ending at the given time,
            // and its id property is nulled before insertion; callers read getRemoteId() from the
            // returned objects after the insert.
            CheckIn night = MainActivityTest.night(end, 8, 90);
            night.setProperty("id", null);
            nights.add(night);
        }
        AppHost.runningService(CheckInsSyncService.class).insertCheckIns(nights);
        AppHost.settle();
        return nights;
    }

    private static ActivityController<ReportsActivity> open(Intent intent) {
        ActivityController<ReportsActivity> controller = Robolectric.buildActivity(ReportsActivity.class, intent).setup().visible();
        AppHost.settle();
        return controller;
    }

    private static ActivityController<ReportsActivity> open(long night) {
        // Queues the ReportsActivity start for the given night, then builds the screen from that
        // Intent.
        ReportsActivity.start(RuntimeEnvironment.getApplication(), "SleepReport", night);
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void generate(Activity reports) throws Exception {
        reports.findViewById(R.id.btn_generate_report).performClick();
        AppHost.settle();
        // A successful request shows a DialogActivity with the success title; 5 seconds of
        // main-looper time then pass and pending work settles before the caller checks the list.
        Activity dialog = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(dialog instanceof DialogActivity);
        assertEquals(dialog.getString(R.string.report_requested_success_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppHost.settle();
    }

    private static String caption(Activity reports) {
        TextView caption = reports.findViewById(R.id.txt_no_archived_reports);
        // An empty string stands for a hidden caption, so a test can tell a hidden caption from
        // one with text.
        return caption.getVisibility() == View.VISIBLE ? caption.getText().toString() : "";
    }

    @Test
    public void generatesThePickedMonthsReportWithTheProfileAndOpensIt() throws Exception {
        UserProfile profile = API.getInstance().callRequest(new UserProfileRequest());
        profile.setName("Ada Lovelace");
        API.getInstance().callRequest(new UserProfileRequest(profile));
        // Three nights are stored, two in October and one in November; the middle one is opened,
        // so the report starts on its month.
        CheckIn october = storeNights(OCTOBER_10, OCTOBER_20, NOVEMBER_5).get(1);
        CheckinDetailActivity.start(RuntimeEnvironment.getApplication(), "sleepreport", null, october.getRemoteId(), null, null);
        Activity details = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        details.findViewById(R.id.details_generate_report).performClick();
        ReportsActivity reports = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();

        View month = GeneralSettingsActivityTest.row(reports.getWindow().getDecorView(), "Month of the report");
        assertEquals("October 2026", GeneralSettingsActivityTest.value(month));
        assertEquals("Ada Lovelace", GeneralSettingsActivityTest.value(GeneralSettingsActivityTest.row(reports.getWindow().getDecorView(), "Name")));
        month.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(reports).getNextStartedActivityForResult();
        // The picker's start is also queued on the application; consuming it here means the later
        // getNextStartedActivity call reads the report's view Intent.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(MonthPickerActivity.class, pick.intent).setup().get();
        ListView months = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The picker lists each month that has check-ins once: the two October nights give one
        // October entry and November gives the second, for a count of 2.
        assertEquals(Arrays.asList("October 2026", "November 2026"), Arrays.asList(months.getItemAtPosition(0), months.getItemAtPosition(1)));
        assertEquals(2, months.getCount());
        months.performItemClick(null, 1, 1);
        // The picker's result code and Intent are passed back to the reports screen by hand.
        shadowOf(reports).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("November 2026", GeneralSettingsActivityTest.value(month));

        generate(reports);
        // Only the November night falls in the picked month, hence 1 check-in; the screen text
        // serves as the failure message.
        assertTrue(AppHost.screenText(reports), AppHost.screenText(reports).contains("November 2026\n1 check-in\n"));
        ((RecyclerView) reports.findViewById(R.id.previous_reports)).getChildAt(0).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view Intent's data is a URL that the test fetches directly; the page names the month
        // key, the profile name and e-mail, and the check-in count with its label.
        try (InputStream page = new URL(view.getDataString()).openStream()) {
            String document = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(document, document.contains("2026-11 for Ada Lovelace (" + profile.getEmail() + ")"));
            assertTrue(document.contains("1 check-ins of sleepreport"));
        }
    }

    @Test
    public void captionsAnEmptyOrUnloadableArchiveAndListsANewReportAfterComingBack() throws Exception {
        storeNights(NOVEMBER_5);
        ActivityController<ReportsActivity> controller = open(NOVEMBER_5);
        assertEquals("No prior reports yet.", caption(controller.get()));

        // A full pause-to-resume cycle before generating checks that the list still updates after
        // the screen comes back.
        controller.pause().stop().restart().start().resume();
        generate(controller.get());
        assertEquals(1, ((RecyclerView) controller.get().findViewById(R.id.previous_reports)).getAdapter().getItemCount());
        assertEquals("", caption(controller.get()));
        for (int i = 0; i < 5; i++) {
            generate(controller.get());
        }
        RecyclerView list = controller.get().findViewById(R.id.previous_reports);
        // Six generated reports give six rows, and the last one is scrolled into view.
        assertEquals(6, list.getChildCount());
        assertTrue(AppHost.scrollsIntoSight(list.getChildAt(5)));
        // The scroll asks for older reports; that answer comes before the backend goes down.
        AppHost.settle();

        // With the backend down, a freshly opened screen shows the failure caption instead of the
        // empty one; finally restarts the backend for later tests.
        BackendServer.stop();
        try {
            assertEquals("Your prior reports could not be loaded.", caption(open(NOVEMBER_5).get()));
        } finally {
            AppHost.startBackend();
        }
    }
}
