package com.tellalio.android.argus.main_menu;

import java.util.HashMap;
import java.util.Map;

/**
 * The glyphs of an icon font, by icon name.
 */
public abstract class IconFontMap {

    private final Map<String, String> mGlyphs = new HashMap<>();

    protected void put(String iconName, String glyph) {
        mGlyphs.put(iconName, glyph);
    }

    /**
     * The glyph of the icon; an empty text for an unknown name.
     */
    public String get(String iconName) {
        String glyph = mGlyphs.get(iconName);
        return glyph == null ? "" : glyph;
    }
}
