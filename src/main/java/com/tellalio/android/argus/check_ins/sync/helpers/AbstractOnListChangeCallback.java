package com.tellalio.android.argus.check_ins.sync.helpers;

/**
 * A list callback that ignores every change its subclass does not override.
 */
public abstract class AbstractOnListChangeCallback implements ObservableList.OnListChangedCallback {

    @Override
    public void onItemRangeInserted(ObservableList list, int positionStart, int itemCount) {
    }

    @Override
    public void onItemRangeRemoved(ObservableList list, int positionStart, int itemCount) {
    }
}
