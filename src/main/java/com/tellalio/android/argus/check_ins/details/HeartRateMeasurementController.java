package com.tellalio.android.argus.check_ins.details;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.db.ObjectDatabase;
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores a measured pulse as a check-in of the heart-rate definition through the sync service,
 * and in Google Fit when its integration is on. The listener hears of it once the backend holds
 * it (at once when signed out), always after the call.
 */
public class HeartRateMeasurementController implements ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> {

    /**
     * Hears of the stored check-in, and whether to ask for a rating (not after the setup's).
     */
    public interface OnCompleteListener {
        void onComplete(boolean showRater, CheckIn checkIn);
    }

    public OnCompleteListener completeListener;
    private final Application mApplication;
    private final ActivityDefinition mDefinition;
    private final List<Long> mBeats;
    private final CheckinsSyncServiceConnectionHelper mConnection;
    private CheckInsSyncService mService;
    private CheckIn mCheckIn;
    private boolean mShowRater;

    public HeartRateMeasurementController(Application application, ActivityDefinition definition, List<Long> beats) {
        mApplication = application;
        mDefinition = definition != null ? definition : ActivityDefinitionsProvider.getInstance().getActivityForType("heartrate", null);
        mBeats = beats;
        mConnection = new CheckinsSyncServiceConnectionHelper(application);
    }

    /**
     * Stores the pulse; setup is "true" for the setup's measurement.
     */
    public void handleHeartRateMeasurement(int bpm, String setup) {
        mShowRater = !"true".equals(setup);
        mCheckIn = CheckIn.create(mDefinition.getType(), mDefinition.getSubtype());
        mCheckIn.setProperty("value", (double) bpm);
        mCheckIn.setProperty("beats", new ArrayList<>(mBeats));
        GoogleFitServiceImpl googleFit = new GoogleFitServiceImpl();
        if (googleFit.integrationEnabled()) {
            googleFit.storePulse(bpm, mCheckIn.getTimeStamp(), mApplication);
        }
        mConnection.setOnServiceReadyListener(service -> {
            mService = service;
            service.addOnObjectDatabaseChangeListener(this);
            service.insertCheckIns(Collections.singletonList(mCheckIn));
            if (SessionController.getDefaultSession() == null) {
                complete(mCheckIn);
            }
        });
        mConnection.bindService();
    }

    @Override
    public void onObjectDatabaseChanged(com.tellalio.android.argus.check_ins.sync.SyncAction action, List<ICheckIn> checkIns) {
        for (ICheckIn checkIn : checkIns) {
            if (checkIn.getRemoteId().equals(mCheckIn.getRemoteId()) && checkIn.getId() != null) {
                complete((CheckIn) checkIn);
                return;
            }
        }
    }

    private void complete(CheckIn checkIn) {
        mService.removeOnObjectDatabaseChangeListener(this);
        mConnection.unbindService();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (completeListener != null) {
                completeListener.onComplete(mShowRater, checkIn);
            }
        });
    }
}
