/*
 * Picks the toolbar colour from an activity definition's icon colour, falling back to a fixed
 * colour for a null definition, and derives the status bar colour by darkening that result.
 */
package com.tellalio.android.argus.check_ins.details;

import android.support.annotation.ColorInt;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.utils.ColorUtils;

/**
 * The bar colours of a check-in's screens: its definition's colour, grey without one.
 */
public final class DetailsBackgroundColorResolver {

    private static final int DEFAULT_COLOR = 0xFF607D8B;

    private DetailsBackgroundColorResolver() {
    }

    @ColorInt
    public static int getToolbarColor(ActivityDefinition definition) {
        return definition == null ? DEFAULT_COLOR : definition.getIconColor();
    }

    @ColorInt
    public static int getStatusBarColorForLollipop(ActivityDefinition definition) {
        // Darkens the toolbar colour with factor 0.2, so a null definition darkens the fallback
        // colour as well.
        return ColorUtils.darkerColor(getToolbarColor(definition), 0.2f);
    }
}
