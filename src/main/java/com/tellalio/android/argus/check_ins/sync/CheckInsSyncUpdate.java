/*
 * Packs a call to the service's updateFromFile, with a fixed list and uri, into a Runnable that
 * can be posted to a thread or handler and run later. lambdaFactory$ builds a new instance on each
 * call. The three fields are set once in the constructor and never reassigned.
 */
package com.tellalio.android.argus.check_ins.sync;

import android.net.Uri;

import java.util.List;

final class CheckInsSyncUpdate implements Runnable {
    private final CheckInsSyncService service;
    private final List list;
    private final Uri uri;

    private CheckInsSyncUpdate(CheckInsSyncService checkInsSyncService, List list, Uri uri) {
        this.service = checkInsSyncService;
        this.list = list;
        this.uri = uri;
    }

    private static Runnable get$Lambda(CheckInsSyncService checkInsSyncService, List list, Uri uri) {
        return new CheckInsSyncUpdate(checkInsSyncService, list, uri);
    }

    public static Runnable lambdaFactory$(CheckInsSyncService checkInsSyncService, List list, Uri uri) {
        return new CheckInsSyncUpdate(checkInsSyncService, list, uri);
    }

    /**
     * Holds the same list and uri references given at creation. Anything added to the list before
     * run is included.
     */
    @Override
    public void run() {
        this.service.updateFromFile(this.list, this.uri);
    }
}
