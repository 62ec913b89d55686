package com.tellalio.android.argus.utils;

import com.google.android.gms.ads.AdRequest;
import com.tellalio.android.argus.api.model.UserProfile;

/**
 * Builds the ad requests of the app's banners.
 */
public final class AdUtils {

    private AdUtils() {
    }

    public static AdRequest buildAdRequestForCurrentUser(UserProfile userProfile) {
        return new AdRequest.Builder().build();
    }
}
