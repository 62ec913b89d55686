/*
 * Static wrappers over View and ViewTreeObserver calls, plus one that switches animated layout
 * changes on or off for a group.
 */
package com.tellalio.android.argus.utils;

import android.animation.LayoutTransition;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * View helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Animates every change of the group's children, their size changes included, or none.
     */
    public static void setLayoutTransitionToAnimateAll(ViewGroup group, boolean animate) {
        LayoutTransition transition = animate ? new LayoutTransition() : null;
        if (transition != null) {
            // A new LayoutTransition has CHANGING disabled, so without this, layout changes not
            // caused by adding or removing a child would not animate.
            transition.enableTransitionType(LayoutTransition.CHANGING);
        }
        // Passing null removes any transition already set on the group.
        group.setLayoutTransition(transition);
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        observer.removeOnGlobalLayoutListener(listener);
    }
}
