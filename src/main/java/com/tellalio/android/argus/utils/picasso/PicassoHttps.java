package com.tellalio.android.argus.utils.picasso;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.tellalio.android.argus.R;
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

    /**
     * Shows an article's picture in the view.
     */
    public static void loadBlogImage(String address, ImageView view, Context context) {
        Picasso.with(context).load(address).fit().centerCrop().into(view);
    }

    /**
     * Shows the user's picture in the view, the placeholder until it loads or when there is none.
     */
    public static void buildAvatarRequest(Uri picture, ImageView view) {
        if (picture == null) {
            view.setImageResource(R.drawable.avatar_placeholder);
        } else {
            getInstance().load(picture).placeholder(R.drawable.avatar_placeholder).into(view);
        }
    }
}
