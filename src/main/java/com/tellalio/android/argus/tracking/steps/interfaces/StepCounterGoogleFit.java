package com.tellalio.android.argus.tracking.steps.interfaces;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import com.tellalio.android.argus.googlefit.GoogleFitConnectionEvent;
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl;

/**
 * Google Fit as the step counter: authorizing it goes through the app's Google Fit service.
 */
public final class StepCounterGoogleFit {

    private StepCounterGoogleFit() {
    }

    /**
     * Connects Google Fit; the first outcome runs one of the two. A missing account opens the
     * account picker, whose result comes back to the activity with request code 1.
     */
    public static void authorize(Activity activity, Runnable onSuccess, Runnable onFailure) {
        new GoogleFitServiceImpl().enableIntegration((AppCompatActivity) activity).firstElement()
                .subscribe(event -> (event == GoogleFitConnectionEvent.CONNECTED ? onSuccess : onFailure).run());
    }
}
