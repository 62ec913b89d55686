/*
 * Picasso transformation that copies the bitmap into a mutable ARGB_8888 one and strokes a
 * rectangle along its edge; the key holds width and colour so each border caches apart.
 */
package com.tellalio.android.argus.utils.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Draws a border of the width (px) and colour around a picture; a width of 0 leaves it as it is.
 */
public class BitmapBorderTransformation implements Transformation {

    private final int mWidth;
    private final int mColor;

    public BitmapBorderTransformation(int width, int color) {
        mWidth = width;
        mColor = color;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        if (mWidth <= 0) {
            return source;
        }
        Bitmap bordered = source.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColor(mColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mWidth);
        // A stroke is centred on its path, so insetting by half the width keeps it inside: width 4
        // on a 100 px image draws the path from 2 to 98.
        new Canvas(bordered).drawRect(mWidth / 2f, mWidth / 2f, source.getWidth() - mWidth / 2f,
                source.getHeight() - mWidth / 2f, paint);
        source.recycle();
        return bordered;
    }

    @Override
    public String key() {
        return "border" + mWidth + "," + mColor;
    }
}
