package com.tellalio.android.argus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.AppSettingsRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app settings that the backend hands out (products, offers, banners, referrals), as last
 * synced to the device. They are synced at most once an hour.
 */
public final class AZB {

    private static final String LOG_TAG = "AZB";
    private static final String PREFERENCES_NAME = "AZB";
    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_SYNCED_AT = "synced at";
    private static final long SYNC_INTERVAL = 3600000L;

    private AZB() {
    }

    private static SharedPreferences preferences() {
        return ApplicationContextProvider.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static HashMap<String, Object> getSettings() {
        String json = preferences().getString(KEY_SETTINGS, null);
        try {
            return json == null ? new HashMap<String, Object>() : ObjectMapperProvider.getSharedJsonInstance()
                    .readValue(json, new TypeReference<HashMap<String, Object>>() { });
        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not read the app settings", e);
            return new HashMap<>();
        }
    }

    /**
     * Fetches the settings unless they were fetched within the hour, then runs onSynced on the
     * main thread (with the last settings if the fetch fails).
     */
    public static void syncAppSettingsIfNeeded(final Runnable onSynced) {
        if (System.currentTimeMillis() - preferences().getLong(KEY_SYNCED_AT, 0) < SYNC_INTERVAL) {
            onSynced.run();
            return;
        }
        API.getInstance().asyncCallRequest(new AppSettingsRequest(), new API.OnAPIAsyncResponse<HashMap<String, Object>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<HashMap<String, Object>> request, HashMap<String, Object> settings) {
                preferences().edit().putString(KEY_SETTINGS, ObjectMapperProvider.toJson(settings))
                        .putLong(KEY_SYNCED_AT, System.currentTimeMillis()).apply();
                onSynced.run();
            }

            @Override
            public void onAPIRequestFailure(APIRequest<HashMap<String, Object>> request, APIException exception) {
                Log.w(LOG_TAG, "Could not sync the app settings", exception);
                onSynced.run();
            }
        });
    }

    /**
     * The last-chance offer's settings, under the key "countdown-last-chance"; null when none
     * were synced.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> getLastChanceCounterData() {
        return (HashMap<String, Object>) getSettings().get("lastChanceCounterData");
    }

    /**
     * The store's products, comma-separated under "productIds"; null when none were synced.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, String> GetProductIds() {
        return (HashMap<String, String>) getSettings().get("productIds");
    }

    /**
     * The product that the banners sell.
     */
    public static String getProductId() {
        return (String) getSettings().get("productId");
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> getMonitorBannerSet() {
        return (HashMap<String, Object>) getSettings().get("monitorBannerSet");
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getReferralSettings() {
        return (Map<String, Object>) getSettings().get("referralSettings");
    }

    /**
     * A message for the users (id, title, message and, if any, the link it offers); null when none.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getAlertMessage() {
        return (Map<String, Object>) getSettings().get("alertMessage");
    }
}
