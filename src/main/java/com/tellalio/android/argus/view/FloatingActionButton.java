package com.tellalio.android.argus.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The round quick-add button; its layout gives it its shape and sign.
 */
public class FloatingActionButton extends AppCompatTextView {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
