/*
 * Runs a one-time migration at startup. Alarm settings from the legacy preferences file are copied
 * into the current UserProfile, and the legacy database transfer runs using the helper returned by
 * getLegacyDatabaseHelper. In the main process only, settings transfer resets rate-us version data
 * and asks UserProfileRetriever for the profile. The retriever calls back onRetrieved, which
 * copies the settings, deletes the legacy keys and saves the profile.
 */
package com.tellalio.android.argus;

import android.content.SharedPreferences;

import com.tellalio.android.BaseApplication;
import com.tellalio.android.argus.api.model.SnoozeType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.db.LegacyDatabaseHelper;
import com.tellalio.android.argus.legacy_sleep_time_data_transfer.LegacySleepTimeDatabaseHelper;
import com.tellalio.android.argus.rate.RateUsSharedPreferences;
import com.tellalio.android.argus.utils.ProcessUtils;
import com.tellalio.android.sleeptime.media.SleepTimeAlarmReferences;

/**
 * Custom implementation of the Application class in order to suit SleepTime
 * needs.
 */
public class SleepTimeApplication extends BaseApplication implements UserProfileRetriever.UserRetrieveListener {

	private static final String LEGACY_SETTINGS_NAME = "SleepTimePrefs";
	private static final String PREF_ALARM_VOLUME    = "pref_alarm_vol";
	private static final String PREF_ALARM_SNOOZE = "pref_alarm_snooze";
	private static final String PREF_VIBRATION = "pref_alarm_vibration";
	private static final String PREF_SNOOZE_TYPE = "pref_alarm_snooze_type";
	private static final String PREF_WAKE_PHASE = "pref_alarm_phase";
	private static final String PREF_SNOOZE_DURATION = "pref_alarm_snooze_duration";
	private static final String PREF_RINGTONE    = "pref_audio_title";

	private static final int SNOOZE_AUTO = 1;
	private static final int SNOOZE_MANUAL = 2;

	private static final int SNOOZE_DEFAULT = 10;
	private static final int WAKE_PHASE_DEFAULT = 30;
	private static final String RINGTONE_DEFAULT       = "Alarm";

	@Override
	public String getDefaultLoggerTag() {
		return "SleepTime";
	}

	@Override
	public void onCreate() {
		super.onCreate();

		transferSettingsFromLegacyApp();
		transferDatabaseFromLegacyApp();
	}

	@Override
	protected LegacyDatabaseHelper getLegacyDatabaseHelper() {
		return new LegacySleepTimeDatabaseHelper(this);
	}

	private void transferSettingsFromLegacyApp() {
		// Application.onCreate runs in every process of the app; this guard keeps the reset and
		// profile retrieval to the main process.
		if (ProcessUtils.isMainProcess(this)) {
			RateUsSharedPreferences rateUsSettings = new RateUsSharedPreferences(this);
			rateUsSettings.resetVersionData();

			UserProfileRetriever retriever = new UserProfileRetriever();
			retriever.setRetrieveListener(this);
			retriever.retrieveCurrentProfile();
		}
	}

	@Override
	public void onRetrieved(final UserProfile profile) {

		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences currentPrefs = getSharedPreferences(LEGACY_SETTINGS_NAME, 0);
		// The volume key marks settings not yet migrated; it is removed below, so later launches
		// skip this block.
		if (currentPrefs.contains(PREF_ALARM_VOLUME)) {

			// Read as an int and widened to double, so the division below is not integer division:
			// 75 gives 0.75, where int math would give 0.
			double ringtoneVolume     = currentPrefs.getInt(PREF_ALARM_VOLUME, 100);
			boolean snoozeEnabled     = currentPrefs.getBoolean(PREF_ALARM_SNOOZE, true);
			boolean vibrateEnabled    = currentPrefs.getBoolean(PREF_VIBRATION, false);
			int snoozeType            = currentPrefs.getInt(PREF_SNOOZE_TYPE, SNOOZE_AUTO);
			int wakePhaseMinutes      = currentPrefs.getInt(PREF_WAKE_PHASE, WAKE_PHASE_DEFAULT);
			int snoozeDurationMinutes = currentPrefs.getInt(PREF_SNOOZE_DURATION, SNOOZE_DEFAULT);
			String ringtone           = currentPrefs.getString(PREF_RINGTONE, RINGTONE_DEFAULT);

			// A ringtone name missing from RESOURCES_MAP falls back to "Alarm".
			if (SleepTimeAlarmReferences.RESOURCES_MAP.get(ringtone) == null) {
				ringtone = RINGTONE_DEFAULT;
			}

			profile.setSnoozeDuration(snoozeDurationMinutes);
			profile.setWakeUpPhase(wakePhaseMinutes);
			// Only the stored value 2 maps to MANUAL; 1, a missing key or any other number maps to
			// AUTOMATIC.
			profile.setSnoozeType(snoozeType == SNOOZE_MANUAL ? SnoozeType.MANUAL : SnoozeType.AUTOMATIC);
			profile.setVibrateEnabled(vibrateEnabled);
			profile.setSnoozeEnabled(snoozeEnabled);
			// Converts the 0–100 percent value to a 0–1 fraction; the default 100 gives 1.0.
			profile.setRingtoneVolume(ringtoneVolume / 100);
			profile.setRingtone(ringtone);

			// Removing the migrated keys, including the volume marker, is what makes this
			// migration run once.
			currentPrefs.edit().
			             remove(PREF_ALARM_VOLUME).
			             remove(PREF_ALARM_SNOOZE).
			             remove(PREF_VIBRATION).
			             remove(PREF_SNOOZE_TYPE).
			             remove(PREF_WAKE_PHASE).
			             remove(PREF_SNOOZE_DURATION).
			             apply();
			UserProfileManager.saveUserProfile(profile);

		}
	}
}
