package com.tellalio.android.argus.main_menu;

/**
 * The glyphs of the app's icon font (R.string.font_path_argus_set), by icon name.
 */
public final class ArgusIconMap extends IconFontMap {

    private static final ArgusIconMap INSTANCE = new ArgusIconMap();

    private ArgusIconMap() {
        put("premium", "\u265B");
        put("lock", "\u2612");
    }

    public static ArgusIconMap getInstance() {
        return INSTANCE;
    }
}
