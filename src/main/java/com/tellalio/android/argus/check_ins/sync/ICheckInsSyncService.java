package com.tellalio.android.argus.check_ins.sync;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.tellalio.android.argus.api.model.CheckIn;

/**
 * The check-ins sync service's interface for its bound clients, as aidl would write it for a
 * service in the caller's own process.
 */
public interface ICheckInsSyncService extends IInterface {

    /**
     * Stores the check-in, replacing a stored one of its remote id, and queues it for upload.
     */
    void insertCheckIn(CheckIn checkIn);

    abstract class Stub extends Binder implements ICheckInsSyncService {
        private static final String DESCRIPTOR = "com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICheckInsSyncService asInterface(IBinder binder) {
            return binder == null ? null : (ICheckInsSyncService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
