package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;

/**
 * Reads the app settings that the backend hands out.
 */
public class AppSettingsRequest extends APIRequest<HashMap<String, Object>> {

    public AppSettingsRequest() {
        super("GET", "app-settings", null, new TypeReference<HashMap<String, Object>>() { });
    }
}
