package com.tellalio.android.argus.utils;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.HashMap;

/**
 * The app settings that the backend hands out, as last synced to the device.
 */
public final class AZB {

    private static final String PREFERENCES_NAME = "AZB";
    private static final String KEY_SETTINGS = "settings";

    private AZB() {
    }

    private static HashMap<String, Object> getSettings() {
        String json = ApplicationContextProvider.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_SETTINGS, null);
        try {
            return json == null ? new HashMap<String, Object>() : ObjectMapperProvider.getSharedJsonInstance()
                    .readValue(json, new TypeReference<HashMap<String, Object>>() { });
        } catch (IOException e) {
            Log.e("AZB", "Could not read the app settings", e);
            return new HashMap<>();
        }
    }

    /**
     * The last-chance offer's settings, under the key "countdown-last-chance"; null when none
     * were synced.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> getLastChanceCounterData() {
        return (HashMap<String, Object>) getSettings().get("lastChanceCounterData");
    }
}
