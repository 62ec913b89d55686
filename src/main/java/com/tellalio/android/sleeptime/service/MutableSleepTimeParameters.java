package com.tellalio.android.sleeptime.service;

import android.content.SharedPreferences;

/**
 * The parameters of the night being recorded, whose check-in is filled in as the night goes on.
 */
public class MutableSleepTimeParameters extends SleepTimeParameters {

    MutableSleepTimeParameters() {
    }

    public MutableSleepTimeParameters(SleepTimeParameters parameters) {
        super(parameters);
    }

    /**
     * The parameters that the last start saved, or null when none were.
     */
    public static MutableSleepTimeParameters fromSharedPreferences(SharedPreferences preferences) {
        String checkIn = preferences.getString(KEY_CHECK_IN, null);
        String alarm = preferences.getString(KEY_ALARM, null);
        return checkIn == null || alarm == null ? null : read(checkIn, alarm, MutableSleepTimeParameters.class);
    }
}
