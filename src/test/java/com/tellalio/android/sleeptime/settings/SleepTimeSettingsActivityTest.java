/*
 * Drives the sleep-time settings screen the way a user reaches it, from the general settings'
 * setup button, with Robolectric. It changes the ringtone, vibration, wake-up phase, snooze type
 * and duration, and volume, then presses back. It checks that the saved profile holds each value,
 * and that the next night started from the clock fragment carries them too. preview reads the
 * screen's private media player by reflection, to see the ringtone preview play and be released.
 * The second test checks that a settings screen destroyed before its requests end leaves the app
 * running.
 */
package com.tellalio.android.sleeptime.settings;

import static com.tellalio.android.argus.settings.GeneralSettingsActivityTest.pickNumber;
import static com.tellalio.android.argus.settings.GeneralSettingsActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.SnoozeType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.MainScreenViewPager;
import com.tellalio.android.argus.settings.GeneralSettingsActivity;
import com.tellalio.android.sleeptime.FragmentClock;
import com.tellalio.android.sleeptime.service.SleepTimeParameters;
import com.tellalio.android.sleeptime.service.SleepTimeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SleepTimeSettingsActivityTest {

    /**
     * Searches the activity's decor view, so the row helper shared from the general settings test
     * finds a titled row on this screen.
     */
    private static View row(Activity activity, String title) {
        return com.tellalio.android.argus.settings.GeneralSettingsActivityTest.row(activity.getWindow().getDecorView(), title);
    }

    /**
     * The field is looked up by the name mediaPlayer at run time; renaming it in the activity
     * fails here with NoSuchFieldException, not at compile time.
     */
    private static MediaPlayer preview(SleepTimeSettingsActivity settings) throws ReflectiveOperationException {
        Field player = SleepTimeSettingsActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        return (MediaPlayer) player.get(settings);
    }

    @Test
    public void savesTheAlarmSettingsThatTheNextNightUses() throws Exception {
        AppHost.signUp();
        UserProfile profile = API.getInstance().callRequest(new UserProfileRequest());
        // Vibration is saved as on before the screen opens, so the single switch click below must
        // save false.
        profile.setVibrateEnabled(true);
        API.getInstance().callRequest(new UserProfileRequest(profile));
        // Every media source reports a 1000 ms duration and no preparation delay, so the shadow
        // player can prepare and play the ringtone preview at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity main = (MainActivity) AppHost.launch();
        Activity general = AppHost.show(new Intent(RuntimeEnvironment.getApplication(), GeneralSettingsActivity.class));
        general.findViewById(R.id.action_setup_sleepTime).performClick();
        ShadowActivity.IntentForResult request = shadowOf(general).getNextStartedActivityForResult();
        // The screen is built from the Intent that general settings started for a result, so it
        // gets the same extras and request that the button sends.
        ActivityController<SleepTimeSettingsActivity> screen = Robolectric.buildActivity(SleepTimeSettingsActivity.class, request.intent).setup();
        SleepTimeSettingsActivity settings = screen.get();
        AppHost.settle();

        ((Spinner) row(settings, "Ringtone").findViewById(R.id.option_spinner)).setSelection(1);
        // Selecting index 1 must start the preview; the saved ringtone is then expected to be
        // Chimes.
        AppHost.settle();
        assertTrue(preview(settings).isPlaying());
        ((SwitchCompat) row(settings, "Vibration").findViewById(R.id.option_switch)).performClick();
        row(settings, "Wake-up phase").performClick();
        // This pick is expected to save a wake-up phase of 20, while the snooze pick of 7 saves 7.
        pickNumber(2);
        settings.findViewById(R.id.radio_button_snooze_type_manual).performClick();
        // The duration frame must be visible after manual snooze is chosen, before its row is
        // used.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.frame_duration).getVisibility());
        row(settings, "Snooze duration").performClick();
        pickNumber(7);
        ((SeekBar) settings.findViewById(R.id.settings_volume)).setProgress(40);
        // Back is what saves and finishes the screen; the checks after settle expect it finishing
        // with a result set.
        settings.onBackPressed();
        AppHost.settle();
        assertTrue(settings.isFinishing());
        // The player is taken before the activity is torn down; END after destroy means it was
        // released.
        MediaPlayer player = preview(settings);
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Hands the screen's result code and Intent back to general settings, as the system would,
        // so its result handling runs before the profile is read.
        shadowOf(general).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        UserProfile saved = API.getInstance().callRequest(new UserProfileRequest());
        assertEquals("Chimes", saved.getRingtone());
        assertFalse(saved.isVibrateEnabled());
        assertEquals(20, saved.getWakeUpPhase().intValue());
        assertEquals(SnoozeType.MANUAL, saved.getSnoozeType());
        assertEquals(7, saved.getSnoozeDuration().intValue());
        // The seek bar's progress of 40 is saved as 40 / 100 = 0.4.
        assertEquals(0.4, saved.getRingtoneVolume(), 0.001);

        // Page 0 of the main pager is the clock fragment whose start button begins a night.
        FragmentClock clock = (FragmentClock) ((MainScreenViewPager) main.viewPager.getAdapter()).getItem(0);
        clock.getView().findViewById(R.id.clock_start).performClick();
        AppHost.settle();
        // The night's parameters are read from the running service's binder, which shows what the
        // alarm will use.
        SleepTimeParameters night = AppHost.runningService(SleepTimeService.class).onBind(null).getParameters();
        assertEquals("Chimes", night.getRingtone());
        assertFalse(night.isVibrate());
        assertEquals(20, night.getWakeUpPhaseMinutes());
        assertEquals(SnoozeType.MANUAL, night.getSnoozeType());
        assertEquals(7, night.getSnoozeDurationMinutes());
        assertEquals(0.4, night.getRingtoneVolume(), 0.001);
    }

    @Test
    public void aProfileThatArrivesAfterTheScreenIsGoneLeavesTheAppRunning() throws Exception {
        AppHost.signUp();
        // AppHost destroys the settings screen while its requests are still pending; the screen
        // must end destroyed, with no crash when the profile arrives.
        assertTrue(AppHost.destroyBeforeItsRequestsEnd(SleepTimeSettingsActivity.class).isDestroyed());
    }
}
