package com.tellalio.android.argus.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Text helpers, and the fonts bundled in the app's assets, loaded once each.
 */
public final class TextUtils {

    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static synchronized Typeface loadTypefaceFromAssets(Context context, String path) {
        Typeface typeface = sTypefaces.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            sTypefaces.put(path, typeface);
        }
        return typeface;
    }
}
