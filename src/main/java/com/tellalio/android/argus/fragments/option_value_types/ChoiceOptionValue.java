package com.tellalio.android.argus.fragments.option_value_types;

import java.util.List;

/**
 * A choice of one of the names, by index (null for none), shown as radio buttons or a list.
 */
public class ChoiceOptionValue extends OptionValue<Integer> {

    private final List<CharSequence> mNames;
    private final boolean mRadio;

    public ChoiceOptionValue(int id, boolean enabled, CharSequence title, Integer choice, List<CharSequence> names, boolean radio) {
        super(id, enabled, title, choice);
        mNames = names;
        mRadio = radio;
    }

    public List<CharSequence> getNames() {
        return mNames;
    }

    public boolean isRadio() {
        return mRadio;
    }
}
