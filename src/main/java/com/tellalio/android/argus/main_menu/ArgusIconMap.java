package com.tellalio.android.argus.main_menu;

/**
 * The glyphs of the app's icon font (R.string.font_path_argus_set), by icon name.
 */
public final class ArgusIconMap extends IconFontMap {

    private static final ArgusIconMap INSTANCE = new ArgusIconMap();

    private ArgusIconMap() {
        put("premium", "\u265B");
        put("lock", "\u2612");
        put("cancel", "\u2716");
        put("close", "\u2715");
        put("highlights", "\u2605");
        put("knowledge_base", "\u2139");
        put("report_bug", "\u26A0");
        put("technical_suggestion", "\u2699");
        put("download", "\u2193");
        put("pause", "\u2016");
        put("play", "\u25B6");
    }

    public static ArgusIconMap getInstance() {
        return INSTANCE;
    }
}
