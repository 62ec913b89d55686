package com.tellalio.android.argus.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * Helpers shared by the parts' screens.
 */
public final class Globals {

    private Globals() {
    }

    /**
     * Tints the view's background drawable with the colour.
     */
    public static void changeDrawableBackground(View view, Context context, @ColorRes int colorId) {
        if (view.getBackground() != null) {
            view.getBackground().mutate().setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Tints the view's background drawable with the colour that the app settings give.
     */
    public static void changeDrawableBackgroundFromAZB(View view, int color) {
        if (view.getBackground() != null) {
            view.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
