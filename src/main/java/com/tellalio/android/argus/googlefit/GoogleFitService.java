package com.tellalio.android.argus.googlefit;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * The app's access to Google Fit: turning the integration on and off, probing the connection and
 * storing a measured pulse.
 */
public interface GoogleFitService {

    Observable<GoogleFitConnectionEvent> enableIntegration(AppCompatActivity activity);

    Single<Boolean> connectionAvailable();

    void disableIntegration();

    void storePulse(int pulse, long timestamp, Context context);

    boolean integrationEnabled();
}
