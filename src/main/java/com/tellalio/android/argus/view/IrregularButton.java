package com.tellalio.android.argus.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * One of the pickers' activity group buttons.
 */
public class IrregularButton extends AppCompatButton {

    public IrregularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
