/*
 * Stores the plan settings as one JSON string under "settings" and the free-play flag under
 * "free_play", both in the private workout_plans preferences file. Each call looks the preferences
 * up again through the application context. Writes use apply, so they are saved in the background.
 */
package com.tellalio.android.argus.workoutplan.globals;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.workoutplan.TPUserSettings;

/**
 * The plan state and the free-play mode, kept on the device.
 */
public final class WorkoutPlansPreferences {

    private static final WorkoutPlansPreferences INSTANCE = new WorkoutPlansPreferences();

    public static WorkoutPlansPreferences getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences preferences() {
        return ApplicationContextProvider.getApplicationContext().getSharedPreferences("workout_plans", Context.MODE_PRIVATE);
    }

    public TPUserSettings getTPUserSettings() {
        TPUserSettings settings = ObjectMapperProvider.fromJson(preferences().getString("settings", null), TPUserSettings.class);
        // When fromJson gives null, as with nothing stored yet, a fresh TPUserSettings is
        // returned, so this method never returns null.
        return settings != null ? settings : new TPUserSettings();
    }

    public void setTPUserSettings(TPUserSettings settings) {
        preferences().edit().putString("settings", ObjectMapperProvider.toJson(settings)).apply();
    }

    public boolean isFreePlayMode() {
        return preferences().getBoolean("free_play", false);
    }

    public void setFreePlayMode(boolean freePlay) {
        preferences().edit().putBoolean("free_play", freePlay).apply();
    }
}
