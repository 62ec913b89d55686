package com.tellalio.android.argus.check_ins.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the user's check-ins: stores them locally and syncs them with the backend.
 */
public class CheckInsSyncService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
