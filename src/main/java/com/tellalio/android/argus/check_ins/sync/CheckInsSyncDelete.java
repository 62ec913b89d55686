/*
 * Carries a delete request from onStartCommand to the worker thread: it holds the service, an
 * empty list that the service fills while reading the file, and the file uri, and its run calls
 * deleteFromFile.
 */
package com.tellalio.android.argus.check_ins.sync;

import android.net.Uri;

import java.util.List;

final class CheckInsSyncDelete implements Runnable {
    private final CheckInsSyncService service;
    private final List list;
    private final Uri uri;

    private CheckInsSyncDelete(CheckInsSyncService checkInsSyncService, List list, Uri uri) {
        this.service = checkInsSyncService;
        this.list = list;
        this.uri = uri;
    }

    private static Runnable get$Lambda(CheckInsSyncService checkInsSyncService, List list, Uri uri) {
        return new CheckInsSyncDelete(checkInsSyncService, list, uri);
    }

    /**
     * Used by getCheckInsAction for the "DELETE" action type.
     */
    public static Runnable lambdaFactory$(CheckInsSyncService checkInsSyncService, List list, Uri uri) {
        return new CheckInsSyncDelete(checkInsSyncService, list, uri);
    }

    /**
     * Forwards the captured list and uri unchanged. The list is shared by reference rather than
     * copied here.
     */
    @Override
    public void run() {
        this.service.deleteFromFile(this.list, this.uri);
    }
}
