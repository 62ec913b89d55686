package com.tellalio.android.argus.settings;

import android.net.Uri;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;

/**
 * The calorie estimates' settings: the user's build, weight and height; and the way to the
 * consumed-calories diary.
 */
public class CaloriesSettingsActivity extends SubSettingsActivity {

    private static final int OPTION_ID_DIARY = 1001;

    @Override
    protected void build(SettingsHelper helper, SettingsFragment fragment) {
        helper.addBodyType(fragment);
        helper.addWeight(fragment);
        helper.addHeight(fragment);
        fragment.addOptionWithTextValue(OPTION_ID_DIARY, true, getText(R.string.consumed_calories), null,
                Uri.parse(DeepLinkUtils.SCHEME + "://" + DeepLinkUtils.AUTHORITY_CALORIES));
    }
}
