package com.tellalio.android.argus.api.model;

import android.provider.Settings;

import com.tellalio.android.argus.utils.ApplicationContextProvider;

import java.util.List;

/**
 * Helpers for the objects exchanged with the API.
 */
public final class APIObjectUtils {

    private APIObjectUtils() {
    }

    /**
     * A prefix that makes the remote ids this device gives its check-ins unique among devices.
     */
    public static String getDeviceSpecificRemoteIdPrefix() {
        String androidId = Settings.Secure.getString(
                ApplicationContextProvider.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return "android_" + androidId;
    }

    /**
     * The check-in with the earliest timestamp; null for none.
     */
    public static ICheckIn getOldestCheckIn(List<ICheckIn> checkIns) {
        ICheckIn oldest = null;
        for (ICheckIn checkIn : checkIns) {
            if (oldest == null || checkIn.getTimeStamp() < oldest.getTimeStamp()) {
                oldest = checkIn;
            }
        }
        return oldest;
    }
}
