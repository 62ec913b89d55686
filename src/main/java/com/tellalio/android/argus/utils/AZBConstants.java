package com.tellalio.android.argus.utils;

/**
 * Keys of a banner in the app settings' banner set.
 */
public final class AZBConstants {

    public static final String BANNER_ANALYTICS = "bannerAnalytics";
    public static final String BANNER_BUTTON_TEXT = "buttonText";

    private AZBConstants() {
    }
}
