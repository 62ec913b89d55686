package com.tellalio.android.argus.check_ins.sync;

import com.tellalio.android.argus.db.ObjectDatabase;

import java.util.List;

/* synthetic */ final class CheckInsSyncService$$Lambda$7 implements Runnable {
    private final SyncAction syncAction;
    private final ObjectDatabase.OnObjectDatabaseChangeListener listener;
    private final List list;

    private CheckInsSyncService$$Lambda$7(SyncAction syncAction, ObjectDatabase.OnObjectDatabaseChangeListener onObjectDatabaseChangeListener, List list) {
        this.syncAction = syncAction;
        this.listener = onObjectDatabaseChangeListener;
        this.list = list;
    }

    private static Runnable get$Lambda(SyncAction syncAction, ObjectDatabase.OnObjectDatabaseChangeListener onObjectDatabaseChangeListener, List list) {
        return new CheckInsSyncService$$Lambda$7(syncAction, onObjectDatabaseChangeListener, list);
    }

    public static Runnable lambdaFactory$(SyncAction syncAction, ObjectDatabase.OnObjectDatabaseChangeListener onObjectDatabaseChangeListener, List list) {
        return new CheckInsSyncService$$Lambda$7(syncAction, onObjectDatabaseChangeListener, list);
    }

    /**
     * Calls a static method and captures no service instance, only the action, listener and list.
     * It can be posted elsewhere without referencing the service.
     */
    @Override // java.lang.Runnable
    public void run() {
        CheckInsSyncService._lambda$dispatchNotification$68(this.syncAction, this.listener, this.list);
    }
}
