package com.tellalio.android.argus.utils;

/**
 * Holds the callback of a bound service's disconnection.
 */
public final class ServiceBinderHelper {

    public interface OnServiceDisconnectedCallback {
        void onServiceDisconnected();
    }

    private ServiceBinderHelper() {
    }
}
