/*
 * Asks the system ConnectivityManager, through the application context, for the active network;
 * online means one exists and reports connected, not that any server answers.
 */
package com.tellalio.android.argus.utils.reachability;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tellalio.android.argus.utils.ApplicationContextProvider;

/**
 * Tells whether the device has a network connection.
 */
public final class InternetReachabilityManager {

    private InternetReachabilityManager() {
    }

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationContextProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as offline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
