package com.tellalio.android.argus.utils.picasso;

import com.squareup.picasso.Picasso;
import com.tellalio.android.argus.utils.ApplicationContextProvider;

/**
 * The app's one Picasso, which loads the pictures of the app's https addresses and files.
 */
public final class PicassoHttps {

    private PicassoHttps() {
    }

    public static Picasso getInstance() {
        return Picasso.with(ApplicationContextProvider.getApplicationContext());
    }
}
