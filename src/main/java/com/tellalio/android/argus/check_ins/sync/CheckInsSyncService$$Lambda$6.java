package com.tellalio.android.argus.check_ins.sync;

import android.net.Uri;

import java.util.List;

/* synthetic */ final class CheckInsSyncService$$Lambda$6 implements Runnable {
    private final CheckInsSyncService service;
    private final List list;
    private final Uri uri;

    private CheckInsSyncService$$Lambda$6(CheckInsSyncService checkInsSyncService, List list, Uri uri) {
        this.service = checkInsSyncService;
        this.list = list;
        this.uri = uri;
    }

    private static Runnable get$Lambda(CheckInsSyncService checkInsSyncService, List list, Uri uri) {
        return new CheckInsSyncService$$Lambda$6(checkInsSyncService, list, uri);
    }

    public static Runnable lambdaFactory$(CheckInsSyncService checkInsSyncService, List list, Uri uri) {
        return new CheckInsSyncService$$Lambda$6(checkInsSyncService, list, uri);
    }

    /**
     * Forwards the captured list and uri unchanged. The list is shared by reference rather than
     * copied here.
     */
    @Override // java.lang.Runnable
    public void run() {
        this.service._lambda$getCheckInsAction$67(this.list, this.uri);
    }
}
