package com.tellalio.android.argus.rate;

import android.net.Uri;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.FullScreenWebViewActivity;

/**
 * The page of the app's home where the user makes a suggestion.
 */
public class SuggestionActivity extends FullScreenWebViewActivity {

    @Override
    protected Uri getAddress() {
        return Uri.parse(BuildConfig.TELLALIO_HOME + "suggestion");
    }
}
