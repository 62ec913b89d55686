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
        put("weight", "\u2696");
        put("water", "\u2614");
        put("location", "\u25C9");
        put("workout", "\u2692");
        put("heart", "\u2665");
        put("sleep", "\u263E");
        put("status", "\u263A");
        put("food", "\u2615");
        put("camera", "\u25A3");
        put("magnifying-glass", "\u25CE");
        put("tag", "\u2691");
        put("CUSTOM_TAG", "+");
        put("USER_CUSTOM_TAG", "\u2691");
        put("SHARE_FROM_WEBVIEW", "\u21AA");
        put("argus-fb-custom", "+");
        put("argus-add-challenge", "+");
    }

    public static ArgusIconMap getInstance() {
        return INSTANCE;
    }
}
