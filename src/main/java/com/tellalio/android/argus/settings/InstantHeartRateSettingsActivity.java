package com.tellalio.android.argus.settings;

/**
 * The heart-rate settings: the heart-health circles on the dashboard.
 */
public class InstantHeartRateSettingsActivity extends SubSettingsActivity {

    @Override
    protected void build(SettingsHelper helper, SettingsFragment fragment) {
        helper.addHeartHealthCircles(fragment);
    }
}
