/*
 * Disconnect handler with an empty body, so disconnections have no effect.
 */
package com.tellalio.android.argus.utils;

public class ServiceDisconnectedCallbacks {

    /**
     * Intentionally does nothing.
     */
    static void onDisconnected() {
        
    }
    
}
