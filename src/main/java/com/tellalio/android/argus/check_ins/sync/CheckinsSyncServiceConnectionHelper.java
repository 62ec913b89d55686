/*
 * Binds to CheckInsSyncService through the application context and hands the service object to a
 * listener once the binding is established. bindService starts the connection, and the inner
 * ServiceConnection casts the returned binder, stores it and the service, then calls the listener.
 * A listener set after the connection is made is not called for that connection. On disconnection
 * both references are cleared and the service is bound again.
 */
package com.tellalio.android.argus.check_ins.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tellalio.android.argus.utils.Log;

public class CheckinsSyncServiceConnectionHelper {
    private static final String LOG_TAG = "TAG";
    private final Context context;
    private CheckInsSyncService mCheckInsSyncService;
    private ServiceConnection mServiceConnection;
    private CheckInsSyncServiceBinder mSyncServiceBinder;
    private OnServiceReadyListener listener;

    public CheckinsSyncServiceConnectionHelper(Context context) {
        this.context = context;
        this.mServiceConnection = new ServiceConnectionImplementation();
    }

    public void setOnServiceReadyListener(OnServiceReadyListener onServiceReadyListener) {
        listener = onServiceReadyListener;
    }

    public void bindService() {
        // BIND_AUTO_CREATE creates the service if it is not running; the other two flags raise the
        // service's priority relative to this client.
        int flags = Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT;

        // The binding is made on the application context, so unbindService must be called on the
        // same context with the same connection object.
        context.getApplicationContext().bindService(new Intent(context, CheckInsSyncService.class), mServiceConnection, flags);
    }

    public void unbindService() {
        context.getApplicationContext().unbindService(mServiceConnection);
        // Only the binder reference is cleared here; the service reference stays until
        // onServiceDisconnected.
        mSyncServiceBinder = null;
    }

    public interface OnServiceReadyListener {
        void onServiceReady(CheckInsSyncService syncService);
    }

    private class ServiceConnectionImplementation implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");
            if (mServiceConnection != null) {

                // The cast assumes the service returns a CheckInsSyncServiceBinder from onBind.
                mSyncServiceBinder = (CheckInsSyncServiceBinder) binder;
                CheckInsSyncService syncService = ((CheckInsSyncServiceBinder) binder).getService();
                mCheckInsSyncService = syncService;

                if (listener != null) {
                    listener.onServiceReady(mCheckInsSyncService);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");
            mSyncServiceBinder = null;
            mCheckInsSyncService = null;
            // Rebind after the service process goes away.
            if (mServiceConnection != null) {
                // The framework calls this when the service's process ends, so rebinding with
                // BIND_AUTO_CREATE restarts it and onServiceConnected will deliver the new
                // instance to the listener.
                bindService();
            }
        }

    }
}
