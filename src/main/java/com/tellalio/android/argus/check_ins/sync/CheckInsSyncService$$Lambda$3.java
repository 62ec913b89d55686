package com.tellalio.android.argus.check_ins.sync;

/* synthetic */ final class CheckInsSyncService$$Lambda$3 implements Runnable {
    private final CheckInsSyncService service;

    private CheckInsSyncService$$Lambda$3(CheckInsSyncService checkInsSyncService) {
        this.service = checkInsSyncService;
    }

    private static Runnable get$Lambda(CheckInsSyncService checkInsSyncService) {
        return new CheckInsSyncService$$Lambda$3(checkInsSyncService);
    }

    public static Runnable lambdaFactory$(CheckInsSyncService checkInsSyncService) {
        return new CheckInsSyncService$$Lambda$3(checkInsSyncService);
    }

    /**
     * Runs the service's onCreate task and keeps the service referenced until it runs or is
     * dropped.
     */
    @Override // java.lang.Runnable
    public void run() {
        this.service._lambda$onCreate$64();
    }
}
