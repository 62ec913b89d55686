/*
 * Edit text that keeps one filter attached as its text-change listener and detaches the previous
 * filter when a new one is set.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.tellalio.android.argus.main_menu.EditTextFilterable;

/**
 * A search field whose filter runs on each change of its text.
 */
public class FilterableEditText extends AppCompatEditText {

    private EditTextFilterable mFilterable;

    public FilterableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilterable(EditTextFilterable filterable) {
        // Removing the old filter first keeps each text change from reaching both the previous and
        // the new filter.
        if (mFilterable != null) {
            removeTextChangedListener(mFilterable);
        }
        mFilterable = filterable;
        addTextChangedListener(filterable);
    }
}
