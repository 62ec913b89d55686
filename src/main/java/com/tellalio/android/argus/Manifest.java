/*
 * Keeps permission strings as compile-time constants grouped under a nested class.
 */
package com.tellalio.android.argus;

/**
 * Custom permission names, each prefixed with the com.tellalio.android.sleeptime.paid package name.
 */
public final class Manifest {
    /**
     * The lowercase nested class lets references read Manifest.permission.NAME.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.tellalio.android.sleeptime.paid.permission.C2D_MESSAGE";
        public static final String NOTIFICATION_STATE_CHANGED="com.tellalio.android.sleeptime.paid.gcm.NOTIFICATION_STATE_CHANGED";
        public static final String SYNC_SERVICE_READ="com.tellalio.android.sleeptime.paid.intents.SYNC_SERVICE_READ";
    }
}
