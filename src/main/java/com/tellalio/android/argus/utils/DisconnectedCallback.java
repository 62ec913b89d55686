/*
 * Singleton disconnect callback that passes each service disconnection on to
 * ServiceDisconnectedCallbacks.onDisconnected, whose body is empty.
 */
package com.tellalio.android.argus.utils;

final class DisconnectedCallback implements ServiceBinderHelper.OnServiceDisconnectedCallback {

    private static final DisconnectedCallback instance = new DisconnectedCallback();
    
    private DisconnectedCallback() {}
    
    public static ServiceBinderHelper.OnServiceDisconnectedCallback getInstance() {
        return instance;
    }
    
    @Override
    public void onServiceDisconnected() {
        ServiceDisconnectedCallbacks.onDisconnected();
    }
}
