/*
 * Picasso transformation that downscales with filtering and scales back to the source size,
 * recycling the source and the small copy.
 */
package com.tellalio.android.argus.utils.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Blurs a picture by drawing it at an eighth of its size and back.
 */
public class BlurTransformation implements Transformation {

    private static final int SCALE = 8;

    public BlurTransformation(Context context) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Each side is kept at least 1 px: a 5 by 20 source becomes 1 by 2 before scaling back.
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / SCALE),
                Math.max(1, source.getHeight() / SCALE), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
        small.recycle();
        source.recycle();
        return blurred;
    }

    @Override
    public String key() {
        return "blur" + SCALE;
    }
}
