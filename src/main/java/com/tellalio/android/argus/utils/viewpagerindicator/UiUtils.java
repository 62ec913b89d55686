/*
 * Converts dp to pixels by multiplying by the display density, so 8 dp at density 2.0 gives 16 px.
 */
package com.tellalio.android.argus.utils.viewpagerindicator;

import android.content.Context;

/**
 * Unit conversions for drawing.
 */
public final class UiUtils {

    private UiUtils() {
    }

    public static float px(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
