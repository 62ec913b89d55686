package com.tellalio.android.argus.fragments.option_value_types;

import com.tellalio.android.argus.settings.stepcounting.BeforeOptionCheckedListener;

/**
 * An on/off option; with a listener, a tap asks it instead of toggling the switch.
 */
public class SwitchOptionValue extends OptionValue<Boolean> {

    private final BeforeOptionCheckedListener mBeforeOptionCheckedListener;

    public SwitchOptionValue(int id, boolean enabled, CharSequence title, Boolean value, BeforeOptionCheckedListener listener) {
        super(id, enabled, title, value);
        mBeforeOptionCheckedListener = listener;
    }

    public BeforeOptionCheckedListener getBeforeOptionCheckedListener() {
        return mBeforeOptionCheckedListener;
    }
}
