/*
 * Carries a pending-count listener and a count as a Runnable, built by lambdaFactory$. When run,
 * it passes both to the static CheckInsSyncService.notifyPendingCountListener, so the count
 * reaches the listener on whatever thread or queue runs the Runnable.
 */
package com.tellalio.android.argus.check_ins.sync;

final class CheckInsSyncPendingCountNotification implements Runnable {
    private final CheckInsSyncService.OnPendingSyncCheckInsCountListener listener;
    /**
     * Fixed when the Runnable is built, so a run reports this value even if the pending count
     * changed in between.
     */
    private final int count;

    private CheckInsSyncPendingCountNotification(CheckInsSyncService.OnPendingSyncCheckInsCountListener onPendingSyncCheckInsCountListener, int count) {
        this.listener = onPendingSyncCheckInsCountListener;
        this.count = count;
    }

    private static Runnable get$Lambda(CheckInsSyncService.OnPendingSyncCheckInsCountListener onPendingSyncCheckInsCountListener, int count) {
        return new CheckInsSyncPendingCountNotification(onPendingSyncCheckInsCountListener, count);
    }

    public static Runnable lambdaFactory$(CheckInsSyncService.OnPendingSyncCheckInsCountListener onPendingSyncCheckInsCountListener, int count) {
        return new CheckInsSyncPendingCountNotification(onPendingSyncCheckInsCountListener, count);
    }

    @Override
    public void run() {
        CheckInsSyncService.notifyPendingCountListener(this.listener, this.count);
    }
}
