/*
 * Fills a label with the app's version name, formatted through the settings_version string. The
 * private constructor keeps the class static-only.
 */
package com.tellalio.android.argus.settings;

import android.widget.TextView;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;

/**
 * Writes the app's version on a label.
 */
public final class VersionPresenter {

    private VersionPresenter() {
    }

    public static void setVersion(TextView textView) {
        textView.setText(textView.getContext().getString(R.string.settings_version, BuildConfig.VERSION_NAME));
    }
}
