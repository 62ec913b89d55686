package com.tellalio.android.argus.check_ins.sync;

/* synthetic */ final class CheckInsSyncService$$Lambda$8 implements Runnable {
    private final CheckInsSyncService.OnPendingSyncCheckInsCountListener listener;
    private final int count;

    private CheckInsSyncService$$Lambda$8(CheckInsSyncService.OnPendingSyncCheckInsCountListener onPendingSyncCheckInsCountListener, int count) {
        this.listener = onPendingSyncCheckInsCountListener;
        this.count = count;
    }

    private static Runnable get$Lambda(CheckInsSyncService.OnPendingSyncCheckInsCountListener onPendingSyncCheckInsCountListener, int count) {
        return new CheckInsSyncService$$Lambda$8(onPendingSyncCheckInsCountListener, count);
    }

    public static Runnable lambdaFactory$(CheckInsSyncService.OnPendingSyncCheckInsCountListener onPendingSyncCheckInsCountListener, int count) {
        return new CheckInsSyncService$$Lambda$8(onPendingSyncCheckInsCountListener, count);
    }

    /**
     * The count is stored by value, so the listener receives the count from when this was created,
     * even if it changed before run.
     */
    @Override // java.lang.Runnable
    public void run() {
        CheckInsSyncService._lambda$dispatchPendingObjectsCountChangedNotification$69(this.listener, this.count);
    }
}
