/*
 * Tests the check-in detail screen for a sleep report that is inserted through the sync service
 * before each test and read back from the local database. A detail screen is opened either by
 * tapping the first row of the main menu list or by starting the detail activity with the stored
 * remote id. The toolbar menu then drives delete with its confirmation, problem reports sent to
 * the backend, and sharing that depends on storage permissions. stored is re-read after actions,
 * so each check sees the database state and not the cached night.
 */
package com.tellalio.android.argus.check_ins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.request.CheckInsDownloadRequest;
import com.tellalio.android.argus.check_ins.sql.CheckInsDatabase;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.MainActivityTest;
import com.tellalio.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CheckInDetailsFragmentTest {

    /**
     * Holds the night as stored after the sync service inserted it, so its remote id can be used
     * to open details and to compare after a delete.
     */
    private ICheckIn mNight;

    /**
     * A night of 8 hours at 90 %, uploaded by the sync service.
     */
    @Before
    public void storeANight() throws Exception {
        // Permission state is reset before each test so the share test starts with no earlier
        // answer.
        AppHost.resetDexter();
        AppHost.signUp();
        CheckIn night = MainActivityTest.night(System.currentTimeMillis() - 3600000L, 8, 90);
        // The id is cleared before insert, so the stored night gets an id from the service and not
        // the one built by the helper.
        night.setProperty("id", null);
        AppHost.runningService(CheckInsSyncService.class).insertCheckIns(Collections.singletonList(night));
        AppHost.settle();
        mNight = stored();
    }

    private ICheckIn stored() {
        try (CheckInsCursor nights = new CheckInsDatabase().queryByProperty("type", "sleepreport")) {
            // Returns null when no sleep report is left, which is how a completed delete is
            // detected; the cursor is closed by the try block.
            return nights.getCount() == 0 ? null : nights.getObjectAtPosition(0);
        }
    }

    private Activity openDetails() throws Exception {
        // Starts the detail screen by type and remote id, then shows the activity that start
        // queued.
        CheckinDetailActivity.start(RuntimeEnvironment.getApplication(), "sleepreport", null, mNight.getRemoteId(), null, null);
        return AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void menu(Activity details, int item) {
        ((Toolbar) details.findViewById(R.id.details_toolbar)).getMenu().performIdentifierAction(item, 0);
        AppHost.settle();
    }

    @Test
    public void opensATappedNightAndDeletesItOnlyWhenConfirmed() throws Exception {
        MainActivity main = MainActivityTest.open();
        ListView list = main.findViewById(R.id.insights_list);
        // Clicking the first list item opens the detail screen for the only stored night.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity details = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(details instanceof CheckinDetailActivity);
        // The screen text must include the efficiency label and 90% on the next line; the full
        // text is the failure message.
        assertTrue(AppHost.screenText(details), AppHost.screenText(details).contains("Efficiency\n90%"));

        menu(details, R.id.details_action_delete);
        // The negative button cancels the delete, so the stored night keeps its remote id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertEquals(mNight.getRemoteId(), stored().getRemoteId());

        menu(details, R.id.details_action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(details.isFinishing());
        assertNull(stored());
        // A confirmed delete closes the screen, removes the local row, leaves no check-ins on the
        // backend and empties the main menu list.
        assertEquals(0, API.getInstance().callRequest(new CheckInsDownloadRequest()).size());
        assertEquals(0, MainActivityTest.rows(main).size());
    }

    @Test
    public void reportsTheChosenProblemAndNothingOnCancel() throws Exception {
        Activity details = openDetails();
        menu(details, R.id.details_action_report_problem);
        // Cancelling the first dialog sends nothing; the second dialog is used for the report.
        ShadowDialog.getLatestDialog().findViewById(R.id.report_problem_cancel).performClick();
        menu(details, R.id.details_action_report_problem);
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int reason : new int[]{R.id.report_problem_wrong_data, R.id.report_problem_wrong_time, R.id.report_problem_other}) {
            // Each reason choice must be fully visible in the dialog.
            assertTrue(AppHost.showsWhole(dialog.findViewById(reason)));
        }
        dialog.findViewById(R.id.report_problem_wrong_time).performClick();
        AppHost.settle();
        // Only the wrong_time reason is stored for the night, so the cancelled dialog added no
        // report, and the dialog closes after the choice.
        assertEquals(Collections.singletonList("wrong_time"), BackendServer.start(BuildConfig.API_ADDRESS).problems(mNight.getRemoteId()));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void sharesTheTextOnlyWithTheStoragePermission() throws Exception {
        Activity details = openDetails();
        menu(details, R.id.details_action_share);
        // Both storage permissions are denied, which shows the denied alert and starts no share
        // chooser.
        AppHost.answerPrompt(false, false, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(details.getString(R.string.permission_denied_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Once both storage permissions are granted, the same menu action starts a chooser
        // wrapping a plain-text share.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(details, R.id.details_action_share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // The shared text begins with the sleep label and includes the efficiency line with 90%.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sleep, "));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Efficiency: 90%"));
    }
}
