package com.tellalio.android.argus.main_menu;

/**
 * The app's launcher screen.
 */
public final class LaunchHelper {

    private LaunchHelper() {
    }

    public static Class<?> getLauncherClass() {
        return MainActivity.class;
    }
}
