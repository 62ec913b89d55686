/*
 * Checks that starting the application moves the alarm settings kept in the legacy SleepTimePrefs
 * store into the user profile, and removes them from that store.
 */
package com.tellalio.android.argus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;

import com.tellalio.android.argus.api.model.SnoozeType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SleepTimeApplicationTest {

    @Test
    public void movesTheLegacyAlarmSettingsIntoTheProfile() {
        SleepTimeApplication app = (SleepTimeApplication) RuntimeEnvironment.getApplication();
        SharedPreferences legacy = app.getSharedPreferences("SleepTimePrefs", 0);
        // commit() writes at once, so the values are in place before onCreate reads them.
        legacy.edit().putInt("pref_alarm_vol", 75).putBoolean("pref_alarm_snooze", false)
                .putBoolean("pref_alarm_vibration", true).putInt("pref_alarm_snooze_type", 2)
                .putInt("pref_alarm_phase", 20).putInt("pref_alarm_snooze_duration", 5)
                .putString("pref_audio_title", "Church bells").commit();
        // Robolectric created the application before the test wrote the legacy values, so onCreate
        // is run again to do the move.
        app.onCreate();
        AppHost.settle();

        UserProfile[] retrieved = new UserProfile[1];
        UserProfileRetriever retriever = new UserProfileRetriever();
        // A lambda cannot assign a local variable, so the profile is caught in a one-element
        // array.
        retriever.setRetrieveListener(profile -> retrieved[0] = profile);
        retriever.retrieveCurrentProfile();
        AppHost.settle();
        UserProfile profile = retrieved[0];
        // The stored 75 comes back as 0.75.
        assertEquals(0.75, profile.getRingtoneVolume(), 1e-9);
        assertFalse(profile.isSnoozeEnabled());
        assertEquals(true, profile.isVibrateEnabled());
        // Snooze type 2 is expected to read as MANUAL.
        assertEquals(SnoozeType.MANUAL, profile.getSnoozeType());
        assertEquals(Integer.valueOf(20), profile.getWakeUpPhase());
        assertEquals(Integer.valueOf(5), profile.getSnoozeDuration());
        assertEquals("Alarm", profile.getRingtone());
        // Moved keys are removed from the legacy store.
        assertFalse(legacy.contains("pref_alarm_vol"));
        assertFalse(legacy.contains("pref_alarm_snooze_type"));
    }
}
