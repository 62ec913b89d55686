package com.tellalio.android.argus.rate;

import android.net.Uri;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.FullScreenWebViewActivity;

/**
 * The knowledge base, a page of the app's home.
 */
public class KnowledgeBaseActivity extends FullScreenWebViewActivity {

    @Override
    protected Uri getAddress() {
        return Uri.parse(BuildConfig.TELLALIO_HOME + "knowledge-base");
    }
}
