/*
 * Ties the sync notification to an observable list of the service. Any inserted range shows it. A
 * removal cancels it only when the list is left empty, so the notification stays up while items
 * remain.
 */
package com.tellalio.android.argus.check_ins.sync;

import com.tellalio.android.argus.check_ins.sync.helpers.AbstractOnListChangeCallback;
import com.tellalio.android.argus.check_ins.sync.helpers.ObservableList;
import com.tellalio.android.argus.tracking.steps.ArgusNotificationManager;

class CheckInsSyncNotificationCallback extends AbstractOnListChangeCallback {
    final CheckInsSyncService service;

    private ArgusNotificationManager mNotificationManager;

    CheckInsSyncNotificationCallback(CheckInsSyncService checkInsSyncService) {
        service = checkInsSyncService;
        mNotificationManager = new ArgusNotificationManager(this.service, 1001);
    }

    @Override
    public void onItemRangeInserted(ObservableList observableList, int positionStart, int itemCount) {
        // Shows the notification on every insert, whatever the range's position or size, so each
        // further insert calls showSyncNotification again.
        this.mNotificationManager.showSyncNotification();
    }

    @Override
    public void onItemRangeRemoved(ObservableList observableList, int positionStart, int itemCount) {
        // A partial removal leaves the notification up; only the removal that empties the list
        // cancels it.
        if (observableList.isEmpty()) {
            this.mNotificationManager.cancelSyncNotification();
        }
    }
}
