/*
 * Toggle button that also acts as a hell.views Checkable, adapting that interface's checked-change
 * listener onto the platform one.
 */
package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import hell.views.Checkable;

/**
 * A toggle button that its screens check and hear as a {@link Checkable}.
 */
public class XMLTypefaceToggleButton extends ToggleButton implements Checkable {

    public XMLTypefaceToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(final hell.views.OnCheckedChangeListener listener) {
        // The wrapper hands the listener this button as the Checkable; a null listener clears the
        // platform listener.
        setOnCheckedChangeListener(listener == null ? null
                : (android.widget.CompoundButton.OnCheckedChangeListener) (button, checked) -> listener.onCheckedChange(this, checked));
    }
}
