package com.tellalio.android.sleeptime.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * What the night screen asks the sleep time service, as aidl would write it for a service in
 * the caller's own process.
 */
public interface ISleepTimeService extends IInterface {

    SleepTimeService.State getStateEnum();

    /** The night being recorded, or null when none is. */
    SleepTimeParameters getParameters();

    boolean isRinging();

    /** Runs on the main thread after each change of the state, the night or the ringing. */
    void setOnChangeListener(Runnable listener);

    abstract class Stub extends Binder implements ISleepTimeService {
        private static final String DESCRIPTOR = "com.tellalio.android.sleeptime.service.ISleepTimeService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISleepTimeService asInterface(IBinder binder) {
            return binder == null ? null : (ISleepTimeService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
