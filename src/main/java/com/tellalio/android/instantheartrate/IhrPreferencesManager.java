/*
 * Reads and writes two boolean flags in the private IHR_Preferences file, and both read as false
 * until set. The integration flag goes through instance methods and the referral welcome flag
 * through static ones. Writes use apply and so finish in the background.
 */
package com.tellalio.android.instantheartrate;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.ApplicationContextProvider;

/**
 * The heart-rate part's settings kept on the device.
 */
public class IhrPreferencesManager {

    private static final String PREFERENCES_NAME = "IHR_Preferences";
    private static final String KEY_GOOGLE_FIT = "googleFitIntegrationEnabled";
    private static final String KEY_REFERRAL_WELCOME_VISITED = "referralWelcomeVisited";

    /**
     * Looked up on each call through the application context, so the static methods work without
     * an instance or a caller's context.
     */
    private static SharedPreferences preferences() {
        return ApplicationContextProvider.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean isGoogleFitIntegrationEnabled() {
        return preferences().getBoolean(KEY_GOOGLE_FIT, false);
    }

    public void setGoogleFitIntegrationEnabled(boolean enabled) {
        preferences().edit().putBoolean(KEY_GOOGLE_FIT, enabled).apply();
    }

    public static boolean isReferralWelcomeVisited() {
        return preferences().getBoolean(KEY_REFERRAL_WELCOME_VISITED, false);
    }

    public static void setReferralWelcomeVisited(boolean visited) {
        preferences().edit().putBoolean(KEY_REFERRAL_WELCOME_VISITED, visited).apply();
    }
}
