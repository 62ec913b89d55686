/*
 * Picasso target that puts a loaded bitmap into one image view and makes the view visible,
 * optionally fading it in from transparent to opaque over 300 ms. On failure it can set the view
 * to GONE; otherwise it leaves the view as it was.
 */
package com.tellalio.android.argus.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Puts a loaded picture into an image view, optionally fading it in, and optionally hiding the
 * view when the picture can't be loaded.
 */
public class ImageViewTarget implements Target {

    private final ImageView mImageView;
    private final boolean mFadeIn;
    private final boolean mHideOnFailure;

    /**
     * Defaults to no fade and no hiding on failure.
     */
    public ImageViewTarget(ImageView imageView) {
        this(imageView, false, false);
    }

    public ImageViewTarget(ImageView imageView, boolean fadeIn, boolean hideOnFailure) {
        mImageView = imageView;
        mFadeIn = fadeIn;
        mHideOnFailure = hideOnFailure;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        mImageView.setImageBitmap(bitmap);
        // Visibility is restored here because an earlier failure with hiding on can have left the
        // view GONE.
        mImageView.setVisibility(View.VISIBLE);
        if (mFadeIn) {
            AlphaAnimation fade = new AlphaAnimation(0, 1);
            fade.setDuration(300);
            mImageView.startAnimation(fade);
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        if (mHideOnFailure) {
            mImageView.setVisibility(View.GONE);
        }
    }

    /**
     * The placeholder is ignored, so the view keeps its current image until the load ends.
     */
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
