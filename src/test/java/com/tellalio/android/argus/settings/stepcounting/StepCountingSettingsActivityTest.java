/*
 * Drives the step-counting settings screen end to end on Robolectric for a newly signed-up user.
 * The setup stores a wake-up phase of 20 in the profile. The test then toggles switches by touch,
 * answers a confirmation dialog, picks a counter in the spinner and picks a stride length, and
 * finally checks that the saved and returned profiles still carry 20. Helpers find rows by title
 * on whichever screen open() last showed. broadcast() searches every intent the application has
 * sent so far, so its checks pass once a matching broadcast happened at any earlier point.
 */
package com.tellalio.android.argus.settings.stepcounting;

import static com.tellalio.android.argus.settings.GeneralSettingsActivityTest.pickNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.settings.GeneralSettingsActivityTest;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StepCountingSettingsActivityTest {

    private Activity mSettings;

    @Before
    public void signUp() throws Exception {
        AppHost.resetDexter();
        AppHost.signUp();
        // Reads the new user's profile, changes only the wake-up phase and writes it back; the
        // value 20 is what the end of the test expects to survive saving the step settings.
        UserProfile profile = API.getInstance().callRequest(new UserProfileRequest());
        profile.setWakeUpPhase(20);
        API.getInstance().callRequest(new UserProfileRequest(profile));
    }

    private void open() throws Exception {
        // Starts the screen from the application context, then hands the intent Robolectric
        // recorded to AppHost.show; mSettings is replaced on each call, so row() always searches
        // the screen opened most recently.
        StepCountingSettingsActivity.start(RuntimeEnvironment.getApplication());
        mSettings = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private View row(String title) {
        // Looks the titled row up inside the whole decor view of the current screen, using the
        // finder shared with the general settings tests.
        return GeneralSettingsActivityTest.row(mSettings.getWindow().getDecorView(), title);
    }

    private void tap(String title) {
        // Sends a down and then an up event at point (1,1) to the row's switch, both stamped with
        // the current uptime, so the toggle goes through the view's touch handling rather than a
        // direct click; settling lets the work posted by the change run before the caller checks
        // preferences.
        SwitchCompat option = row(title).findViewById(R.id.option_switch);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            option.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
        }
        AppHost.settle();
    }

    private boolean broadcast(String action, String extra) {
        // Robolectric keeps every broadcast the application sent, so this matches any earlier one;
        // with extra null only the action must match, otherwise the boolean extra must also be
        // true, and a missing extra counts as false.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.stream().anyMatch(intent -> intent.getAction().equals(action) && (extra == null || intent.getBooleanExtra(extra, false)));
    }

    /**
     * Selects the given position in the "Count with" spinner, 0 being the first entry, and settles
     * so the follow-up of the selection listener runs.
     */
    private void chooseCounter(int choice) {
        ((Spinner) row("Count with").findViewById(R.id.option_spinner)).setSelection(choice);
        AppHost.settle();
    }

    @Test
    public void keepsTheSwitchesAsksBeforeTurningOffAndConnectsGoogleFit() throws Exception {
        open();
        // The counter choice stays disabled until step counting is switched on, and switching it
        // on also broadcasts the toggle.
        assertFalse(row("Count with").findViewById(R.id.option_spinner).isEnabled());
        tap("Step counting");
        assertTrue(SharedPreferencesHelper.isStepCountingEnabled());
        assertTrue(row("Count with").findViewById(R.id.option_spinner).isEnabled());
        assertTrue(broadcast("com.tellalio.android.argus.service_step_counting_toggled", null));
        // Turning the notification off asks first; ticking the don't-show text before pressing the
        // positive button turns off both the notification and later prompts.
        tap("Steps notification");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.settings_dont_show_message_text).performClick();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertFalse(SharedPreferencesHelper.isStepCountingNotificationEnabled());
        assertFalse(SharedPreferencesHelper.isShowNotificationPromptEnabled());
        assertTrue(broadcast("com.tellalio.android.argus.service_step_notification_visibility_changed", null));

        // With account and sensor permissions granted, the screen is opened again; choosing entry
        // 1 while no matching account exists starts a picker for result with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.BODY_SENSORS);
        open();
        chooseCounter(1);
        ShadowActivity.IntentForResult picker = shadowOf(mSettings).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        // Cancelling the picker makes the screen fall back to entry 0 and leaves the preference
        // off.
        shadowOf(mSettings).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        AppHost.settle();
        assertEquals(0, ((Spinner) row("Count with").findViewById(R.id.option_spinner)).getSelectedItemPosition());
        assertFalse(SharedPreferencesHelper.getUseGoogleFit());

        // Once an account of type com.google exists, the same choice connects at once, shows the
        // toast, stores the preference and broadcasts the method change with the googleFit extra
        // set to true.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("sleeper@gmail.example", "com.google"));
        chooseCounter(1);
        assertEquals("Google Fit connected!", ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPreferencesHelper.getUseGoogleFit());
        assertTrue(broadcast("com.tellalio.android.argus.service_step_counting_method_changed", "googleFit"));

        ((SwitchCompat) row("From my height").findViewById(R.id.option_switch)).performClick();
        // After the From my height switch is clicked, the Walking row's picker takes 70, which the
        // saved profile holds as 0.7, a factor of 100.
        row("Walking").performClick();
        pickNumber(70);
        // Leaving with back saves the profile; the wake-up phase set in setup must still be 20,
        // both on the server and in the profile put into the result intent.
        mSettings.onBackPressed();
        AppHost.settle();
        UserProfile saved = API.getInstance().callRequest(new UserProfileRequest());
        assertEquals(0.7, saved.getWalkingStrideLength(), 0.001);
        assertEquals(20, saved.getWakeUpPhase().intValue());
        UserProfile returned = shadowOf(mSettings).getResultIntent().getParcelableExtra("SubSettingsActivity:UserProfile");
        assertEquals(20, returned.getWakeUpPhase().intValue());
    }
}
