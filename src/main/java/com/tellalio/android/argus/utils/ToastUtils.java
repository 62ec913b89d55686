/*
 * Both factories return an unshown Toast from Toast.makeText, so the caller must call show;
 * information and error toasts look alike.
 */
package com.tellalio.android.argus.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's short messages: information and errors.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static Toast makeInfoToast(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeErrorToast(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
