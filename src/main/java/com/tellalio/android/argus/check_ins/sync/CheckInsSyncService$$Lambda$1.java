package com.tellalio.android.argus.check_ins.sync;

import android.os.Handler;
import android.os.Message;

/* synthetic */ final class CheckInsSyncService$$Lambda$1 implements Handler.Callback {
    private final CheckInsSyncService service;

    private CheckInsSyncService$$Lambda$1(CheckInsSyncService checkInsSyncService) {
        this.service = checkInsSyncService;
    }

    private static Handler.Callback get$Lambda(CheckInsSyncService checkInsSyncService) {
        return new CheckInsSyncService$$Lambda$1(checkInsSyncService);
    }

    public static Handler.Callback lambdaFactory$(CheckInsSyncService checkInsSyncService) {
        return new CheckInsSyncService$$Lambda$1(checkInsSyncService);
    }

    /**
     * Forwards each message to the service. A true result tells Handler the message is handled.
     */
    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message message) {
        return this.service._lambda$new$62(message);
    }
}
