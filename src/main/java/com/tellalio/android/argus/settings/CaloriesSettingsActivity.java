package com.tellalio.android.argus.settings;

/**
 * The calorie estimates' settings: the user's build, weight and height.
 */
public class CaloriesSettingsActivity extends SubSettingsActivity {

    @Override
    protected void build(SettingsHelper helper, SettingsFragment fragment) {
        helper.addBodyType(fragment);
        helper.addWeight(fragment);
        helper.addHeight(fragment);
    }
}
