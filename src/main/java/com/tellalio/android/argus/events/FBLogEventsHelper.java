/*
 * Wraps one Facebook AppEventsLogger, built from the context given at construction, and sends
 * named events through it, with or without parameters. The article and premium helpers fix the
 * event names and go through the two logEvent overloads, so every event reaches the same logger.
 */
package com.tellalio.android.argus.events;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.tellalio.android.argus.api.model.Article;

import java.util.Map;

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

    /**
     * The event with its parameters, each as text.
     */
    public void logEvent(String eventName, Map<String, Object> parameters) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            // Each parameter value is sent as text: a number becomes its decimal text and a null
            // value becomes the text "null" rather than failing.
            bundle.putString(parameter.getKey(), String.valueOf(parameter.getValue()));
        }
        mLogger.logEvent(eventName, bundle);
    }

    public void logBlogArticleOpened(Article article) {
        Map<String, Object> parameters = new java.util.HashMap<>();
        parameters.put("Title", article.title);
        logEvent("AA_Blog Article Opened", parameters);
    }

    public void logPremiumOpenedFromSoundscapes() {
        logEvent("AA_Premium Opened From Soundscapes");
    }
}
