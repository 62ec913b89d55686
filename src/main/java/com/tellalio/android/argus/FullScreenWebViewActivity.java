/*
 * Shows one web address in a full-screen fragment. start launches it from anywhere, with the
 * address as the intent's data and a sharable flag as an extra. onCreate reads both through
 * getAddress and newPage, which subclasses may override. onBackPressed walks the fragment's
 * WebView history before leaving the screen.
 */
package com.tellalio.android.argus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

/**
 * A web page on the whole screen; Back goes to the page before, and at the first page closes.
 */
public class FullScreenWebViewActivity extends AppCompatActivity {

    private static final String EXTRA_SHARABLE = "sharable";

    public static void start(Uri address, boolean sharable) {
        Context context = ApplicationContextProvider.getApplicationContext();
        // The application context is not an activity, and Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from such a context.
        context.startActivity(new Intent(context, FullScreenWebViewActivity.class).setData(address)
                .putExtra(EXTRA_SHARABLE, sharable).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void start(String address, boolean sharable) {
        start(Uri.parse(address), sharable);
    }

    /**
     * The page to show.
     */
    protected Uri getAddress() {
        return getIntent().getData();
    }

    /**
     * The fragment that shows the page.
     */
    protected FullScreenWebViewFragment newPage(Uri address, boolean sharable) {
        return FullScreenWebViewFragment.newInstance(address, sharable, false, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the page itself, and adding another would
        // stack a second fragment in the same container. commitNow adds it at once, so
        // onBackPressed can find it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    newPage(getAddress(), getIntent().getBooleanExtra(EXTRA_SHARABLE, false))).commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        FullScreenWebViewFragment page = (FullScreenWebViewFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (page != null && page.getWebView().canGoBack()) {
            page.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }
}
