package com.tellalio.android.argus.api.model;

/**
 * Where the app takes locations from: Google Play services or the platform.
 */
public enum LocationClientType {
    GOOGLE,
    NATIVE
}
