package com.tellalio.android.argus.utils;

import android.content.Context;

/**
 * Holds the application context for code that is handed none. The application sets it first
 * thing in its onCreate.
 */
public final class ApplicationContextProvider {

    private static Context sContext;

    private ApplicationContextProvider() {
    }

    public static void setApplicationContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
