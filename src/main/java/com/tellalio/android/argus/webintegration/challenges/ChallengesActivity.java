/*
 * Opens the challenges section by creating a challenges fragment for the given address and passing
 * the sharable flag through.
 */
package com.tellalio.android.argus.webintegration.challenges;

import android.net.Uri;

import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;

/**
 * The challenges section at the page of its address.
 */
public class ChallengesActivity extends FullScreenWebViewActivity {

    @Override
    protected FullScreenWebViewFragment newPage(Uri address, boolean sharable) {
        // Passes false as the fragment's third option on every page.
        return ChallengesFullScreenFragment.newInstance(address, sharable, false);
    }
}
