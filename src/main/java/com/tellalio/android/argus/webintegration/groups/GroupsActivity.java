package com.tellalio.android.argus.webintegration.groups;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.fragments.FullScreenWebViewFragment;

/**
 * The groups section at the page of its address; the photo a page asks for comes back to it.
 */
public class GroupsActivity extends FullScreenWebViewActivity {

    @Override
    protected FullScreenWebViewFragment newPage(Uri address, boolean sharable) {
        return GroupsFullScreenFragment.newInstance(address, sharable, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment page = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }
}
