/*
 * Static text helpers plus a process-wide cache of asset fonts keyed by path, filled on first
 * request and guarded by the class lock.
 */
package com.tellalio.android.argus.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Text helpers, and the fonts bundled in the app's assets, loaded once each.
 */
public final class TextUtils {

    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    private TextUtils() {
    }

    /**
     * Compares ignoring case; null comes first.
     */
    public static int stringCompareIgnoreCase(String first, String second) {
        // Null sorts before any string and two nulls are equal; otherwise
        // String.compareToIgnoreCase decides.
        return first == null ? (second == null ? 0 : -1) : second == null ? 1 : first.compareToIgnoreCase(second);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static CharSequence bold(CharSequence text) {
        SpannableString bold = new SpannableString(text);
        // The span covers the whole text and is exclusive at both ends, so text inserted at either
        // edge later is not bold.
        bold.setSpan(new StyleSpan(Typeface.BOLD), 0, bold.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return bold;
    }

    /**
     * The text with its first letter in upper case.
     */
    public static CharSequence capitalise(String text) {
        // An empty text comes back unchanged; otherwise only the first char is upper-cased in the
        // default locale, and a null text throws.
        return text.isEmpty() ? text : text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Synchronized so the HashMap stays consistent and two callers asking for one path share a
     * single Typeface.
     */
    public static synchronized Typeface loadTypefaceFromAssets(Context context, String path) {
        Typeface typeface = sTypefaces.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            sTypefaces.put(path, typeface);
        }
        return typeface;
    }
}
