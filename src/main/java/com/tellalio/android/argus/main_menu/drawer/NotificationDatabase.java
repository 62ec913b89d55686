/*
 * Stores a single long timestamp in the private "Notifications" preferences file under one key,
 * and reads it back.
 */
package com.tellalio.android.argus.main_menu.drawer;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellalio.android.argus.utils.ApplicationContextProvider;

/**
 * When the user last saw their notifications.
 */
public class NotificationDatabase {

    private static final String KEY_TIMESTAMP = "last seen";

    private final SharedPreferences mPreferences = ApplicationContextProvider.getApplicationContext()
            .getSharedPreferences("Notifications", Context.MODE_PRIVATE);

    public long getTimestamp() {
        // Returns 0 until something has been stored, so every notification with a positive
        // timestamp counts as newer.
        return mPreferences.getLong(KEY_TIMESTAMP, 0);
    }

    public void setTimestamp(long timestamp) {
        mPreferences.edit().putLong(KEY_TIMESTAMP, timestamp).apply();
    }
}
