package com.tellalio.android.argus.check_ins.sync;

import com.tellalio.android.argus.api.model.CheckIn;

import java.util.Collections;

/**
 * What {@link CheckInsSyncService} hands its bound clients: the service itself, or its
 * {@link ICheckInsSyncService} interface.
 */
public class CheckInsSyncServiceBinder extends ICheckInsSyncService.Stub {

    private final CheckInsSyncService mService;

    CheckInsSyncServiceBinder(CheckInsSyncService service) {
        mService = service;
    }

    public CheckInsSyncService getService() {
        return mService;
    }

    @Override
    public void insertCheckIn(CheckIn checkIn) {
        mService.insertCheckIns(Collections.singletonList(checkIn));
    }
}
