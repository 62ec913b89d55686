package com.tellalio.android.argus.main_menu;

import java.util.HashMap;
import java.util.Map;

/**
 * The glyphs of the app's icon font (R.string.font_path_argus_set), by icon name.
 */
public final class ArgusIconMap {

    private static final ArgusIconMap INSTANCE = new ArgusIconMap();
    private final Map<String, String> mGlyphs = new HashMap<>();

    private ArgusIconMap() {
        mGlyphs.put("premium", "\u265B");
        mGlyphs.put("lock", "\u2612");
    }

    public static ArgusIconMap getInstance() {
        return INSTANCE;
    }

    /**
     * The glyph of the icon; an empty text for an unknown name.
     */
    public String get(String iconName) {
        String glyph = mGlyphs.get(iconName);
        return glyph == null ? "" : glyph;
    }
}
