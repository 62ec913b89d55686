package com.tellalio.android.argus.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

/**
 * The toolbar of a part's screens, filled with the part's colour.
 */
public class FillingView extends Toolbar {

    public FillingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
