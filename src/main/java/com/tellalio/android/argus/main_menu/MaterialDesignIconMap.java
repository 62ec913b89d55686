package com.tellalio.android.argus.main_menu;

/**
 * The glyphs of the material design icon font (R.string.font_path_material_design_set), by icon
 * name.
 */
public final class MaterialDesignIconMap extends IconFontMap {

    private static final MaterialDesignIconMap INSTANCE = new MaterialDesignIconMap();

    private MaterialDesignIconMap() {
        put("arrow_left", "\u2190");
        put("close", "\u2715");
        put("magnify", "\u2315");
        put("pencil", "\u270E");
    }

    public static MaterialDesignIconMap getInstance() {
        return INSTANCE;
    }
}
