package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;

import com.tellalio.android.argus.R;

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
     * The drawable, tinted with the theme's control colours.
     */
    public Drawable getControlDrawable(@DrawableRes int drawableId) {
        return getControlDrawable(null, null, null, drawableId);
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

    /**
     * The toolbar in the theme's primary colour.
     */
    public void setupToolbarBackgroundFromTheme(Toolbar toolbar) {
        toolbar.setBackgroundColor(themeColor(android.support.v7.appcompat.R.attr.colorPrimary));
    }

    public void setupStatusBarBackgroundFromTheme(Activity activity) {
        ColorUtils.setStatusBarColor(activity, themeColor(android.support.v7.appcompat.R.attr.colorPrimaryDark));
    }

    /**
     * The colours of texts and icons on the toolbar.
     */
    public ColorStateList getToolbarColorStateList() {
        return ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.settings_activity_toolbar_text_color));
    }

    public Drawable getToolbarDrawable(@DrawableRes int drawableId) {
        int color = getToolbarColorStateList().getDefaultColor();
        return getControlDrawable(color, color, null, drawableId);
    }

    public Drawable getProgressThumbDrawable(Integer normalColor, Integer pressedColor, Integer disabledColor, @DrawableRes int drawableId) {
        return getControlDrawable(normalColor, pressedColor, disabledColor, drawableId);
    }

    /**
     * A seek bar's track: the background, and over it the foreground clipped to the progress.
     */
    public Drawable getProgressTrackDrawable(Integer normalColor, Integer pressedColor, Integer disabledColor,
                                             @DrawableRes int backgroundId, @DrawableRes int foregroundId) {
        LayerDrawable track = new LayerDrawable(new Drawable[]{
                ContextCompat.getDrawable(mContext, backgroundId),
                new ClipDrawable(getControlDrawable(normalColor, pressedColor, disabledColor, foregroundId), Gravity.START, ClipDrawable.HORIZONTAL)});
        track.setId(0, android.R.id.background);
        track.setId(1, android.R.id.progress);
        return track;
    }
}
