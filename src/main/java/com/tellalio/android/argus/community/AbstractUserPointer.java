package com.tellalio.android.argus.community;

/**
 * A user as a list shows them, by id and name; a list may hide them for a while.
 */
public abstract class AbstractUserPointer {

    private transient boolean mVisible = true;

    public abstract String getPointerId();

    public abstract String getPointerName();

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }
}
