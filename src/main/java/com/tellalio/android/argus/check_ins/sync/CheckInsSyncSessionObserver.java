/*
 * Adapts the service to the Observer interface: each notification from a LooperAwareObservable
 * goes, with that observable, to the service's onSessionChanged. lambdaFactory$ returns a new
 * observer for the given service on each call. The observer keeps no state besides that service,
 * so any number of them can forward to one service.
 */
package com.tellalio.android.argus.check_ins.sync;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.utils.LooperAwareObservable;
import com.tellalio.android.argus.utils.Observer;

final class CheckInsSyncSessionObserver implements Observer {
    private final CheckInsSyncService service;

    private CheckInsSyncSessionObserver(CheckInsSyncService checkInsSyncService) {
        this.service = checkInsSyncService;
    }

    private static Observer get$Lambda(CheckInsSyncService checkInsSyncService) {
        return new CheckInsSyncSessionObserver(checkInsSyncService);
    }

    public static Observer lambdaFactory$(CheckInsSyncService checkInsSyncService) {
        return new CheckInsSyncSessionObserver(checkInsSyncService);
    }

    /**
     * Casts the notified value to Session, so any other type throws ClassCastException here before
     * the service sees it.
     */
    @Override
    public void update(LooperAwareObservable looperAwareObservable, Object obj) {
        this.service.onSessionChanged(looperAwareObservable, (Session) obj);
    }
}
