package com.tellalio.android.argus.check_ins.sync;

import android.net.Uri;

import java.util.List;

/* synthetic */ final class CheckInsSyncService$$Lambda$5 implements Runnable {
    private final CheckInsSyncService service;
    private final List list;
    private final Uri uri;

    private CheckInsSyncService$$Lambda$5(CheckInsSyncService checkInsSyncService, List list, Uri uri) {
        this.service = checkInsSyncService;
        this.list = list;
        this.uri = uri;
    }

    private static Runnable get$Lambda(CheckInsSyncService checkInsSyncService, List list, Uri uri) {
        return new CheckInsSyncService$$Lambda$5(checkInsSyncService, list, uri);
    }

    public static Runnable lambdaFactory$(CheckInsSyncService checkInsSyncService, List list, Uri uri) {
        return new CheckInsSyncService$$Lambda$5(checkInsSyncService, list, uri);
    }

    /**
     * Holds the same list and uri references given at creation. Anything added to the list before
     * run is included.
     */
    @Override // java.lang.Runnable
    public void run() {
        this.service._lambda$getCheckInsAction$66(this.list, this.uri);
    }
}
