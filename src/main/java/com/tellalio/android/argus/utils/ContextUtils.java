package com.tellalio.android.argus.utils;

import android.app.Activity;

/**
 * Checks whether a context can still show things to the user.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    public static boolean isNotFinishing(Activity activity) {
        return activity != null && !activity.isFinishing();
    }
}
