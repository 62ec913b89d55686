package com.tellalio.android.argus.view;

import android.content.Context;

import java.util.List;

/**
 * The app's list adapter over a list of items, each shown with the layout given.
 */
public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

    public ArrayAdapter(Context context, int layoutId, List<T> objects) {
        super(context, layoutId, objects);
    }
}
