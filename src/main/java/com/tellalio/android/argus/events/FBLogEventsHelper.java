package com.tellalio.android.argus.events;

import android.content.Context;

import com.facebook.appevents.AppEventsLogger;

/**
 * Logs the app's analytics events through Facebook app events.
 */
public class FBLogEventsHelper {

    private final AppEventsLogger mLogger;

    public FBLogEventsHelper(Context context) {
        mLogger = AppEventsLogger.newLogger(context);
    }

    public void logEvent(String eventName) {
        mLogger.logEvent(eventName);
    }
}
