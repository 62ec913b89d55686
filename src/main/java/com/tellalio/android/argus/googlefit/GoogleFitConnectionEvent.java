package com.tellalio.android.argus.googlefit;

/**
 * What came of an attempt to connect Google Fit.
 */
public enum GoogleFitConnectionEvent {
    CONNECTED,
    DISCONNECTED,
    AUTHORIZATION_FAILURE,
    MISSING_ANDROID_PERMISSION,
    INTERNET_FAILURE,
    PLAY_SERVICES_FAILURE
}
