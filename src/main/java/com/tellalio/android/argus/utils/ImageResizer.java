/*
 * Decodes a picture file, optionally turns it by its EXIF orientation, scales it and writes it as
 * a JPEG at quality 90. RESIZE_AND_FIT takes the smaller of the two side ratios, so the whole
 * picture fits within width by height. RESIZE_AND_CROP takes the larger one, so the picture covers
 * the box, then keeps its centre. Without upscale the scale is capped at 1, so pictures are only
 * ever shrunk.
 */
package com.tellalio.android.argus.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a picture scaled to a size as a JPEG file: fitted inside it, or cropped to fill it.
 */
public class ImageResizer {

    private static final String LOG_TAG = "ImageResizer";

    public enum ScaleType {
        RESIZE_AND_CROP,
        RESIZE_AND_FIT
    }

    public boolean resizeBitmapFile(File source, File destination, int width, int height, ScaleType scaleType, boolean upscale) {
        return resizeBitmapFile(source, destination, width, height, scaleType, upscale, false);
    }

    /**
     * Answers whether the file was written. A smaller picture is enlarged only when upscale is
     * set; with applyOrientation, the picture is first turned as its EXIF orientation says.
     */
    public boolean resizeBitmapFile(File source, File destination, int width, int height, ScaleType scaleType,
                                    boolean upscale, boolean applyOrientation) {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) {
            // A missing or undecodable source returns false and writes nothing.
            return false;
        }
        try {
            Matrix matrix = new Matrix();
            if (applyOrientation) {
                int orientation = new ExifInterface(source.getAbsolutePath())
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Only the three right-angle rotations are applied; mirrored or unknown
                // orientations rotate by 0.
                matrix.postRotate(orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
            }
            // This applies the rotation; with an angle of 0 the copy keeps the original size.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            float widthScale = width / (float) bitmap.getWidth();
            float heightScale = height / (float) bitmap.getHeight();
            // For example, 4000×3000 into 800×800 gives ratios of 0.2 and about 0.267. Crop takes
            // 0.267, giving 1067×800 before the centre cut to 800×800. Fit takes 0.2, giving
            // 800×600.
            float scale = scaleType == ScaleType.RESIZE_AND_CROP ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
            if (!upscale) {
                scale = Math.min(scale, 1);
            }
            // Each side is kept at one pixel or more, even when a tiny scale would round it to
            // zero.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaleType == ScaleType.RESIZE_AND_CROP) {
                // Without upscale, a small picture can end up below the box, so the cut is limited
                // to the bitmap's own size and stays centred.
                int cropWidth = Math.min(width, bitmap.getWidth());
                int cropHeight = Math.min(height, bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
                        (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
            }
            try (FileOutputStream out = new FileOutputStream(destination)) {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Could not resize " + source, e);
            return false;
        }
    }
}
