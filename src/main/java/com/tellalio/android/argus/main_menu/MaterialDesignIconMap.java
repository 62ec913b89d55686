package com.tellalio.android.argus.main_menu;

import java.util.HashMap;
import java.util.Map;

/**
 * The glyphs of the material design icon font (R.string.font_path_material_design_set), by icon
 * name.
 */
public final class MaterialDesignIconMap {

    private static final MaterialDesignIconMap INSTANCE = new MaterialDesignIconMap();
    private final Map<String, String> mGlyphs = new HashMap<>();

    private MaterialDesignIconMap() {
        mGlyphs.put("arrow_left", "\u2190");
        mGlyphs.put("close", "\u2715");
        mGlyphs.put("magnify", "\u2315");
        mGlyphs.put("pencil", "\u270E");
    }

    public static MaterialDesignIconMap getInstance() {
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
