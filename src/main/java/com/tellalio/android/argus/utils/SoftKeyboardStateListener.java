/*
 * Registers itself on the root view's layout observer as soon as it is constructed, then on each
 * global layout compares the visible window frame with the root view's height. Only a flip between
 * shown and hidden reaches the listener, and unregister detaches it from the same observer.
 */
package com.tellalio.android.argus.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard shows or hides, from how much of the root view's window it
 * covers.
 */
public class SoftKeyboardStateListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateInterface {
        void onSoftKeyboardHide();

        void onSoftKeyboardShow();
    }

    private final View mRoot;
    private final SoftKeyboardStateInterface mListener;
    private boolean mShown;

    public SoftKeyboardStateListener(View root, SoftKeyboardStateInterface listener) {
        mRoot = root;
        mListener = listener;
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mRoot.getWindowVisibleDisplayFrame(visible);
        int height = mRoot.getRootView().getHeight();
        // More than a quarter of the height hidden counts as shown: a 2000 px root with a 1200 px
        // visible frame hides 800, over 500, so shown.
        boolean shown = height - visible.height() > height / 4;
        if (shown != mShown) {
            mShown = shown;
            if (shown) {
                mListener.onSoftKeyboardShow();
            } else {
                mListener.onSoftKeyboardHide();
            }
        }
    }

    public void unregister() {
        ViewUtils.removeOnGlobalLayoutListener(mRoot.getViewTreeObserver(), this);
    }
}
