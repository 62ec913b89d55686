/*
 * Delivers one database change to one listener: it holds the sync action, the listener and the
 * list of check-ins, and its run hands them to CheckInsSyncService.notifyChangeListener. The
 * service posts one of these to the main thread for each registered listener, so every listener of
 * a dispatch receives the same list instance.
 */
package com.tellalio.android.argus.check_ins.sync;

import com.tellalio.android.argus.db.ObjectDatabase;

import java.util.List;

final class CheckInsSyncChangeNotification implements Runnable {
    private final SyncAction syncAction;
    private final ObjectDatabase.OnObjectDatabaseChangeListener listener;
    private final List list;

    private CheckInsSyncChangeNotification(SyncAction syncAction, ObjectDatabase.OnObjectDatabaseChangeListener onObjectDatabaseChangeListener, List list) {
        this.syncAction = syncAction;
        this.listener = onObjectDatabaseChangeListener;
        this.list = list;
    }

    private static Runnable get$Lambda(SyncAction syncAction, ObjectDatabase.OnObjectDatabaseChangeListener onObjectDatabaseChangeListener, List list) {
        return new CheckInsSyncChangeNotification(syncAction, onObjectDatabaseChangeListener, list);
    }

    /**
     * Each call builds a new instance; get$Lambda builds the same object.
     */
    public static Runnable lambdaFactory$(SyncAction syncAction, ObjectDatabase.OnObjectDatabaseChangeListener onObjectDatabaseChangeListener, List list) {
        return new CheckInsSyncChangeNotification(syncAction, onObjectDatabaseChangeListener, list);
    }

    /**
     * Calls a static method and captures no service instance, only the action, listener and list.
     * It can be posted elsewhere without referencing the service.
     */
    @Override
    public void run() {
        CheckInsSyncService.notifyChangeListener(this.syncAction, this.listener, this.list);
    }
}
