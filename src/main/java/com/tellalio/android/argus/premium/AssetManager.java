package com.tellalio.android.argus.premium;

import android.content.Context;

import com.tellalio.android.argus.events.FBLogEventsHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs the premium offers' events in the app's event log, with the screen they came from.
 */
public final class AssetManager {

    private AssetManager() {
    }

    public static void logEvent(Context context, String flag, String eventName, String screen) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Flag", flag);
        parameters.put("Screen", screen);
        new FBLogEventsHelper(context).logEvent(eventName, parameters);
    }
}
