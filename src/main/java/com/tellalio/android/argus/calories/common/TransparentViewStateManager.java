package com.tellalio.android.argus.calories.common;

/**
 * Shows or hides the screen's see-through cover, as View visibility.
 */
public interface TransparentViewStateManager {

    void showTransparentView(int visibility);
}
