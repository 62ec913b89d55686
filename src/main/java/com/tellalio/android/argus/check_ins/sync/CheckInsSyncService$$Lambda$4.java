package com.tellalio.android.argus.check_ins.sync;

import android.net.Uri;

import java.util.List;

/* synthetic */ final class CheckInsSyncService$$Lambda$4 implements Runnable {
    private final CheckInsSyncService service;
    private final List list;
    private final Uri uri;

    private CheckInsSyncService$$Lambda$4(CheckInsSyncService checkInsSyncService, List list, Uri uri) {
        this.service = checkInsSyncService;
        this.list = list;
        this.uri = uri;
    }

    private static Runnable get$Lambda(CheckInsSyncService checkInsSyncService, List list, Uri uri) {
        return new CheckInsSyncService$$Lambda$4(checkInsSyncService, list, uri);
    }

    public static Runnable lambdaFactory$(CheckInsSyncService checkInsSyncService, List list, Uri uri) {
        return new CheckInsSyncService$$Lambda$4(checkInsSyncService, list, uri);
    }

    /**
     * Passes the list and uri captured at creation. Changes made to that list before run are
     * visible to the service.
     */
    @Override // java.lang.Runnable
    public void run() {
        this.service._lambda$getCheckInsAction$65(this.list, this.uri);
    }
}
