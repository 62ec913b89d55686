/*
 * Lets a Handler send its messages to the service. When set as the Handler's callback, it passes
 * each message to handleWorkerMessage on the Handler's looper thread.
 */
package com.tellalio.android.argus.check_ins.sync;

import android.os.Handler;
import android.os.Message;

final class CheckInsSyncWorkerCallback implements Handler.Callback {
    private final CheckInsSyncService service;

    private CheckInsSyncWorkerCallback(CheckInsSyncService checkInsSyncService) {
        this.service = checkInsSyncService;
    }

    private static Handler.Callback get$Lambda(CheckInsSyncService checkInsSyncService) {
        return new CheckInsSyncWorkerCallback(checkInsSyncService);
    }

    public static Handler.Callback lambdaFactory$(CheckInsSyncService checkInsSyncService) {
        return new CheckInsSyncWorkerCallback(checkInsSyncService);
    }

    /**
     * Forwards each message to the service. A true result tells Handler the message is handled.
     */
    @Override
    public boolean handleMessage(Message message) {
        // A false result makes the Handler go on to its own handleMessage for the same message.
        return this.service.handleWorkerMessage(message);
    }
}
