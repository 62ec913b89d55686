package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Colour helpers for the screens' bars.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Whether dark text reads better than light text on the colour.
     */
    public static boolean isBrightColor(@ColorInt int color) {
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color) > 186;
    }

    /**
     * The colour darkened by the fraction, e.g. 0.2 for a fifth darker.
     */
    @ColorInt
    public static int darkerColor(@ColorInt int color, float fraction) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 1 - fraction;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        if (activity != null && Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * The status bar's colour, with dark icons when the icon colour is a dark one.
     */
    public static void setStatusBarColor(Activity activity, @ColorInt int color, @ColorInt int iconColor) {
        setStatusBarColor(activity, color);
        if (activity != null && Build.VERSION.SDK_INT >= 23 && !isBrightColor(iconColor)) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Colours the toolbar's title, its texts and its navigation and menu icons.
     */
    public static void setToolbarTextAndIconColors(Toolbar toolbar, @ColorInt int color) {
        toolbar.setTitleTextColor(color);
        for (Drawable icon : new Drawable[]{toolbar.getNavigationIcon(), toolbar.getOverflowIcon()}) {
            if (icon != null) {
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) child).getChildCount(); j++) {
                    if (((ViewGroup) child).getChildAt(j) instanceof TextView) {
                        ((TextView) ((ViewGroup) child).getChildAt(j)).setTextColor(color);
                    }
                }
            }
        }
    }
}
