/*
 * Keeps items in an ArrayList and, after each add, remove or clear, tells every registered
 * callback where the change happened and how many items it covered. Callbacks run one after
 * another in registration order, on the calling thread, after the list has already changed.
 */
package com.tellalio.android.argus.check_ins.sync.helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that tells its callbacks where items were added and removed.
 */
public class ObservableList<T> {

    /**
     * Hears the ranges of items added to or removed from a list.
     */
    public interface OnListChangedCallback {
        void onItemRangeInserted(ObservableList list, int positionStart, int itemCount);

        void onItemRangeRemoved(ObservableList list, int positionStart, int itemCount);
    }

    private final List<T> mItems = new ArrayList<>();
    private final List<OnListChangedCallback> mCallbacks = new ArrayList<>();

    public void addOnListChangedCallback(OnListChangedCallback callback) {
        // Nothing prevents duplicates, so a callback added twice hears each change twice.
        mCallbacks.add(callback);
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public int size() {
        return mItems.size();
    }

    public boolean contains(T item) {
        return mItems.contains(item);
    }

    public void add(T item) {
        mItems.add(item);
        for (OnListChangedCallback callback : mCallbacks) {
            // A new item always goes at the end, so adding to a list of 2 reports position 2 and
            // count 1.
            callback.onItemRangeInserted(this, mItems.size() - 1, 1);
        }
    }

    public void remove(T item) {
        // indexOf compares with equals, so only the first equal item is removed; an item not in
        // the list changes nothing and notifies no one.
        int position = mItems.indexOf(item);
        if (position >= 0) {
            mItems.remove(position);
            for (OnListChangedCallback callback : mCallbacks) {
                callback.onItemRangeRemoved(this, position, 1);
            }
        }
    }

    public void clear() {
        int count = mItems.size();
        mItems.clear();
        for (OnListChangedCallback callback : mCallbacks) {
            // Reports the whole old range starting at 0. Clearing an empty list still notifies,
            // with a count of 0.
            callback.onItemRangeRemoved(this, 0, count);
        }
    }
}
