/*
 * Defers CheckInsSyncService.queueNotUploaded behind a Runnable built by lambdaFactory$, holding
 * only the service.
 */
package com.tellalio.android.argus.check_ins.sync;

final class CheckInsSyncPendingQueue implements Runnable {
    private final CheckInsSyncService service;

    private CheckInsSyncPendingQueue(CheckInsSyncService checkInsSyncService) {
        this.service = checkInsSyncService;
    }

    private static Runnable get$Lambda(CheckInsSyncService checkInsSyncService) {
        return new CheckInsSyncPendingQueue(checkInsSyncService);
    }

    public static Runnable lambdaFactory$(CheckInsSyncService checkInsSyncService) {
        return new CheckInsSyncPendingQueue(checkInsSyncService);
    }

    @Override
    public void run() {
        // Only the service is captured, so which check-ins get queued is left to queueNotUploaded
        // when run is called.
        this.service.queueNotUploaded();
    }
}
