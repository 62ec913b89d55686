package com.tellalio.android.argus.settings.stepcounting;

import android.support.v7.widget.SwitchCompat;

/**
 * Hears a tap on a switch option before it changes; it toggles the switch itself, or not.
 */
public interface BeforeOptionCheckedListener {
    void beforeOptionChecked(SwitchCompat option);
}
