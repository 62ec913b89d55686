/*
 * Keeps the articles-strip flag under its own key in the same IHR_Preferences file the other
 * heart-rate settings use, and reads it through the caller's context.
 */
package com.tellalio.android.instantheartrate;

import android.content.Context;

/**
 * Whether the user keeps the articles strip on the heart-rate home.
 */
public final class IhrSharedPreferencesHelper {

    private static final String KEY_BLOG_SECTION_VISIBLE = "blogSectionVisible";

    private IhrSharedPreferencesHelper() {
    }

    public static boolean isBlogSectionVisible(Context context) {
        // Defaults to true, so the strip shows until the user turns it off.
        return context.getSharedPreferences("IHR_Preferences", Context.MODE_PRIVATE).getBoolean(KEY_BLOG_SECTION_VISIBLE, true);
    }

    public static void setBlogSectionVisible(boolean visible, Context context) {
        context.getSharedPreferences("IHR_Preferences", Context.MODE_PRIVATE).edit().putBoolean(KEY_BLOG_SECTION_VISIBLE, visible).apply();
    }
}
