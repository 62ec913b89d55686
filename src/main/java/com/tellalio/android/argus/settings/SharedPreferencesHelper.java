/*
 * Reads and writes five boolean flags in one private preferences file, reached through the
 * application context so that no caller needs a Context. Each write goes through apply, which
 * updates the in-memory values at once and saves to disk in the background.
 */
package com.tellalio.android.argus.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.ApplicationContextProvider;

/**
 * The step counting settings kept on the device: counting on or off, its notification, Google
 * Fit as the counter, and whether turning either off asks first.
 */
public final class SharedPreferencesHelper {

    private static final String PREFERENCES_NAME = "StepCounting";
    private static final String KEY_STEP_COUNTING = "stepCounting";
    private static final String KEY_NOTIFICATION = "stepCountingNotification";
    private static final String KEY_GOOGLE_FIT = "useGoogleFit";
    private static final String KEY_STEP_COUNTING_PROMPT = "showStepCountingPrompt";
    private static final String KEY_NOTIFICATION_PROMPT = "showNotificationPrompt";

    private SharedPreferencesHelper() {
    }

    /**
     * No instance is kept. getSharedPreferences returns the same cached object for a given name,
     * so repeating the lookup on every call is cheap.
     */
    private static SharedPreferences preferences() {
        return ApplicationContextProvider.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static void put(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    /**
     * Defaults for keys never written: counting off, the notification on, Google Fit off, and both
     * prompts on.
     */
    public static boolean isStepCountingEnabled() {
        return preferences().getBoolean(KEY_STEP_COUNTING, false);
    }

    public static void setStepCountingEnabled(boolean enabled) {
        put(KEY_STEP_COUNTING, enabled);
    }

    public static boolean isStepCountingNotificationEnabled() {
        return preferences().getBoolean(KEY_NOTIFICATION, true);
    }

    public static void setStepCountingNotificationEnabled(boolean enabled) {
        put(KEY_NOTIFICATION, enabled);
    }

    public static boolean getUseGoogleFit() {
        return preferences().getBoolean(KEY_GOOGLE_FIT, false);
    }

    public static void setUseGoogleFit(boolean useGoogleFit) {
        put(KEY_GOOGLE_FIT, useGoogleFit);
    }

    public static boolean isShowStepCountingPromptEnabled() {
        return preferences().getBoolean(KEY_STEP_COUNTING_PROMPT, true);
    }

    public static void setShowStepCountingPromptEnabled(boolean enabled) {
        put(KEY_STEP_COUNTING_PROMPT, enabled);
    }

    public static boolean isShowNotificationPromptEnabled() {
        return preferences().getBoolean(KEY_NOTIFICATION_PROMPT, true);
    }

    public static void setShowNotificationPromptEnabled(boolean enabled) {
        put(KEY_NOTIFICATION_PROMPT, enabled);
    }
}
