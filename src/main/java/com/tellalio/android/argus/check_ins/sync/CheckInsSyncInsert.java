/*
 * Wraps a call to CheckInsSyncService.insertFromFile with a fixed list and uri as a Runnable,
 * which lambdaFactory$ builds, so the insert can be handed off and run later by whoever holds it.
 */
package com.tellalio.android.argus.check_ins.sync;

import android.net.Uri;

import java.util.List;

final class CheckInsSyncInsert implements Runnable {
    private final CheckInsSyncService service;
    private final List list;
    private final Uri uri;

    private CheckInsSyncInsert(CheckInsSyncService checkInsSyncService, List list, Uri uri) {
        this.service = checkInsSyncService;
        this.list = list;
        this.uri = uri;
    }

    private static Runnable get$Lambda(CheckInsSyncService checkInsSyncService, List list, Uri uri) {
        return new CheckInsSyncInsert(checkInsSyncService, list, uri);
    }

    public static Runnable lambdaFactory$(CheckInsSyncService checkInsSyncService, List list, Uri uri) {
        return new CheckInsSyncInsert(checkInsSyncService, list, uri);
    }

    @Override
    public void run() {
        // Each call of run calls insertFromFile again with the same list and uri captured at
        // construction.
        this.service.insertFromFile(this.list, this.uri);
    }
}
