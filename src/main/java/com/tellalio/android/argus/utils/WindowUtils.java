/*
 * Adds or clears FLAG_SHOW_WHEN_LOCKED on a window; callers pair the calls themselves, since
 * nothing here tracks whether the flag is set.
 */
package com.tellalio.android.argus.utils;

import android.view.Window;
import android.view.WindowManager;

/**
 * Lets a picker window show over the lock screen.
 */
public final class WindowUtils {

    private WindowUtils() {
    }

    public static void addKeyguardFlags(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    public static void clearKeyguardFlags(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
}
