/*
 * Exercises the calorie diary screens against a signed-up user whose services are bound before
 * each test. open reaches the diary through a calories deep link, then builds the activity that
 * the link parser started. Adding food goes through entry screens, started either from a diary
 * meal row, by a direct start for a given day and meal, or by a scan result. The tests then check
 * the diary rows and total, the single uploaded consumedcalories check-in, barcode lookup and
 * naming, and the goal screen. The backend is stopped in one test and always restarted in its
 * finally block, so later tests still have a server.
 */
package com.tellalio.android.argus.calories.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.request.CheckInsDownloadRequest;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NutritionActivityTest {

    @Before
    public void signUp() throws Exception {
        AppHost.signUp();
        AppHost.bindServices();
    }

    private static ActivityController<NutritionActivity> open() {
        // The parser activity only forwards the deep link; the diary itself is built from the next
        // started intent so the test runs the same intent the link produced.
        Robolectric.buildActivity(ParseDeepLinkActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(DeepLinkUtils.SCHEME + "://" + DeepLinkUtils.AUTHORITY_CALORIES))).setup();
        ActivityController<NutritionActivity> diary = Robolectric.buildActivity(NutritionActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        AppHost.settle();
        return diary;
    }

    private static String total(Activity diary) {
        return ((TextView) diary.findViewById(R.id.diary_total)).getText().toString();
    }

    /**
     * Each child of the meals list is read as a TextView, so meal headers and food rows come back
     * in screen order, for example a header followed by its foods.
     */
    private static List<String> rows(Activity diary) {
        List<String> rows = new ArrayList<>();
        ViewGroup meals = diary.findViewById(R.id.diary_meals);
        for (int i = 0; i < meals.getChildCount(); i++) {
            rows.add(((TextView) meals.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    private static Activity entry(Intent intent) throws Exception {
        return AppHost.show(intent);
    }

    private static void fill(Activity entry, String name, String amount, String calories) {
        ((EditText) entry.findViewById(R.id.entry_name)).setText(name);
        ((EditText) entry.findViewById(R.id.entry_amount)).setText(amount);
        ((EditText) entry.findViewById(R.id.entry_calories)).setText(calories);
        entry.findViewById(R.id.entry_save).performClick();
        AppHost.settle();
    }

    @Test
    public void addsTwoBreakfastFoodsThatSyncAndLeavesYesterdayEmpty() throws Exception {
        Activity diary = open().get();
        // An empty day shows 0 against the goal of 2000 kcal.
        assertEquals("0 of 2000 kcal", total(diary));
        assertEquals(List.of("Breakfast", "Lunch", "Dinner", "Snack"), rows(diary));

        ((ViewGroup) diary.findViewById(R.id.diary_meals)).getChildAt(0).performClick();
        // Clicking the first meal row, Breakfast, starts an entry screen; its intent is kept so a
        // second entry can be opened with the same meal and day.
        Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity entry = entry(add);
        // A name of a single space is refused and the message line is shown, so a blank name after
        // trimming does not save.
        fill(entry, " ", "1 bowl", "150");
        assertEquals(View.VISIBLE, entry.findViewById(R.id.entry_message).getVisibility());
        fill(entry, "Oat porridge", "1 bowl", "150");
        assertTrue(entry.isFinishing());
        // Reusing the kept intent adds a second Breakfast food without going back through the
        // diary.
        fill(entry(add), "Apple", "1", "95");

        // Foods are listed under their meal in the order added, and the total is their sum: 150 +
        // 95 = 245 of 2000 kcal.
        assertEquals(List.of("Breakfast", "Oat porridge, 1 bowl: 150 kcal", "Apple, 1: 95 kcal", "Lunch", "Dinner", "Snack"), rows(diary));
        assertEquals("245 of 2000 kcal", total(diary));
        List<CheckIn> uploaded = API.getInstance().callRequest(new CheckInsDownloadRequest());
        // Only consumedcalories check-ins are kept; both foods of the day must share one check-in,
        // whose value is the 245 total and whose foods list has 2 entries.
        uploaded.removeIf(checkIn -> !"consumedcalories".equals(checkIn.getType()));
        assertEquals(1, uploaded.size());
        assertEquals(245, uploaded.get(0).getValue(), 0.01);
        assertEquals(2, ((List<?>) uploaded.get(0).getSecondaryValues().get("foods")).size());

        // Moving to the previous day shows an empty diary again, so the foods belong to today
        // only.
        diary.findViewById(R.id.diary_previous).performClick();
        AppHost.settle();
        assertEquals("0 of 2000 kcal", total(diary));
        assertEquals(List.of("Breakfast", "Lunch", "Dinner", "Snack"), rows(diary));
    }

    /**
     * Scans the code as the scanner app would hand it over.
     */
    private static void scan(Activity entry, String code) {
        // Pressing scan starts the scanner for a result; the plain started activity is also taken
        // off the queue so later reads of the next started activity do not pick it up.
        entry.findViewById(R.id.entry_scan).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(entry).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The scan result comes back as the SCAN_RESULT and SCAN_RESULT_FORMAT extras, with the
        // EAN_13 format.
        shadowOf(entry).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code)
                .putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        AppHost.settle();
    }

    @Test
    public void findsAScannedFoodNamesAnUnknownOneAndSaysWhenTheLookupFails() throws Exception {
        // Registers an activity for the scanner intent so the scan button finds an installed
        // scanner package to start.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new android.content.pm.ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
        // The entry is started for lunch on the day before today, counted in days, so the upload
        // can later be checked for that day and meal.
        long yesterday = CaloriesManager.countTimeStampInDays(System.currentTimeMillis() - 86400000L, null);
        EditEntryActivity.start(RuntimeEnvironment.getApplication(), "lunch", yesterday, -1);
        Activity entry = entry(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        scan(entry, "4001234500028");
        ShadowActivity.IntentForResult found = shadowOf(entry).getNextStartedActivityForResult();
        // A known barcode opens a prefilled entry for a result with request code 1011; its name
        // field shows Apple.
        assertEquals(1011, found.requestCode);
        Activity apple = entry(found.intent);
        assertEquals("Apple", ((EditText) apple.findViewById(R.id.entry_name)).getText().toString());
        apple.findViewById(R.id.entry_save).performClick();
        AppHost.settle();
        List<CheckIn> uploaded = API.getInstance().callRequest(new CheckInsDownloadRequest());
        uploaded.removeIf(checkIn -> !"consumedcalories".equals(checkIn.getType()));
        // The saved food keeps the day and meal the entry was started with: the uploaded check-in
        // falls on yesterday and its first food is marked lunch.
        assertEquals(yesterday, CaloriesManager.countTimeStampInDays(uploaded.get(0).getTimeStamp(), null).longValue());
        assertEquals("lunch", ((Map<?, ?>) ((List<?>) uploaded.get(0).getSecondaryValues().get("foods")).get(0)).get("meal"));

        scan(entry, "5555555555555");
        ShadowActivity.IntentForResult match = shadowOf(entry).getNextStartedActivityForResult();
        // An unknown barcode opens the naming screen instead of a prefilled entry.
        Activity naming = entry(match.intent);
        assertTrue(naming instanceof MatchBarCodeActivity);
        ((EditText) naming.findViewById(R.id.match_name)).setText("Muesli bar");
        ((EditText) naming.findViewById(R.id.match_calories)).setText("200");
        naming.findViewById(R.id.match_save).performClick();
        AppHost.settle();
        // The naming screen's own result code and intent are handed back to the entry, which then
        // fills its name field from them.
        shadowOf(entry).receiveResult(match.intent, shadowOf(naming).getResultCode(), shadowOf(naming).getResultIntent());
        AppHost.settle();
        assertEquals("Muesli bar", ((EditText) entry.findViewById(R.id.entry_name)).getText().toString());
        // Scanning the same code again now opens an entry already named Muesli bar, so the name
        // given once is found on the next lookup.
        scan(entry, "5555555555555");
        assertEquals("Muesli bar", ((EditText) entry(shadowOf(entry).getNextStartedActivityForResult().intent)
                .findViewById(R.id.entry_name)).getText().toString());

        // With the backend stopped, a lookup shows an alert titled with the error title; the
        // finally block restarts the backend even if the check fails.
        BackendServer.stop();
        try {
            scan(entry, "4001234500028");
            assertEquals(entry.getString(R.string.error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            AppHost.startBackend();
        }
    }

    @Test
    public void showsTheNewGoalAfterSettingIt() throws Exception {
        ActivityController<NutritionActivity> controller = open();
        ((Toolbar) controller.get().findViewById(R.id.main_menu_toolbars)).getMenu().performIdentifierAction(R.id.action_edit_calories_goal, 0);
        Activity goal = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("2000", ((EditText) goal.findViewById(R.id.goal_calories)).getText().toString());
        ((EditText) goal.findViewById(R.id.goal_weight)).setText("70");
        ((EditText) goal.findViewById(R.id.goal_calories)).setText("1800");
        goal.findViewById(R.id.goal_save).performClick();
        AppHost.settle();
        // Cycling the diary through pause, stop, restart, start and resume makes it show the new
        // goal of 1800 kcal without being rebuilt.
        controller.pause().stop().restart().start().resume();
        AppHost.settle();
        assertEquals("0 of 1800 kcal", total(controller.get()));
    }
}
