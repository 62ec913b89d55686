package com.tellalio.android.argus.rate;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.BuildConfig;

/**
 * The "rate us" state, kept per app version: a new version starts with none of the last one's.
 */
public class RateUsSharedPreferences {

    private static final String PREFERENCES_NAME = "RateUs";
    private static final String KEY_VERSION = "version";

    private final SharedPreferences mPreferences;

    public RateUsSharedPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Clears the state of an earlier version and records the running one.
     */
    public void resetVersionData() {
        if (mPreferences.getInt(KEY_VERSION, -1) != BuildConfig.VERSION_CODE) {
            mPreferences.edit().clear().putInt(KEY_VERSION, BuildConfig.VERSION_CODE).apply();
        }
    }
}
