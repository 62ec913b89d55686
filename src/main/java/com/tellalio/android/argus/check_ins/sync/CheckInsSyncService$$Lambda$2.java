package com.tellalio.android.argus.check_ins.sync;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;

/* synthetic */ final class CheckInsSyncService$$Lambda$2 implements Observer {
    private final CheckInsSyncService service;

    private CheckInsSyncService$$Lambda$2(CheckInsSyncService checkInsSyncService) {
        this.service = checkInsSyncService;
    }

    private static Observer get$Lambda(CheckInsSyncService checkInsSyncService) {
        return new CheckInsSyncService$$Lambda$2(checkInsSyncService);
    }

    public static Observer lambdaFactory$(CheckInsSyncService checkInsSyncService) {
        return new CheckInsSyncService$$Lambda$2(checkInsSyncService);
    }

    /**
     * Casts the notified value to Session, so any other type throws ClassCastException here before
     * the service sees it.
     */
    @Override // com.tellalio.android.argus.utils.Observer
    public void update(LooperAwareObservable looperAwareObservable, Object obj) {
        this.service._lambda$new$63(looperAwareObservable, (Session) obj);
    }
}
