package com.tellalio.android.argus.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Tints the app's control drawables with the theme's control colours.
 */
public class TintDrawableHelper {

    private final Context mContext;

    public TintDrawableHelper(Context context) {
        mContext = context;
    }

    private int themeColor(int attribute) {
        TypedArray values = mContext.obtainStyledAttributes(new int[]{attribute});
        try {
            return values.getColor(0, 0xFF757575);
        } finally {
            values.recycle();
        }
    }

    /**
     * The theme's colour of a control at rest.
     */
    public int getControlNormalColor() {
        return themeColor(android.support.v7.appcompat.R.attr.colorControlNormal);
    }

    /**
     * Text colours of a checkable control: checked, at rest and pressed.
     */
    public ColorStateList getDefaultColorStateList(int checkedColor, int normalColor, int pressedColor) {
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {android.R.attr.state_pressed}, {}},
                new int[]{checkedColor, pressedColor, normalColor});
    }

    /**
     * The drawable, tinted with the colour at rest, the colour when pressed and the colour when
     * disabled; a null colour takes the theme's.
     */
    public Drawable getControlDrawable(Integer normalColor, Integer pressedColor, Integer disabledColor, @DrawableRes int drawableId) {
        int normal = normalColor != null ? normalColor : getControlNormalColor();
        ColorStateList colors = new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_pressed}, {}},
                new int[]{disabledColor != null ? disabledColor : normal & 0x60FFFFFF,
                        pressedColor != null ? pressedColor : themeColor(android.support.v7.appcompat.R.attr.colorControlActivated),
                        normal});
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(mContext, drawableId).mutate());
        DrawableCompat.setTintList(drawable, colors);
        return drawable;
    }
}
