package com.tellalio.android.argus.fragments.option_value_types;

/**
 * One option row's value: its id, title, whether it can be changed, and the value itself.
 */
public class OptionValue<T> {

    private final int mId;
    private final CharSequence mTitle;
    private boolean mEnabled;
    private T mValue;

    public OptionValue(int id, boolean enabled, CharSequence title, T value) {
        mId = id;
        mEnabled = enabled;
        mTitle = title;
        mValue = value;
    }

    public int getId() {
        return mId;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public T getValue() {
        return mValue;
    }

    public void setValue(T value) {
        mValue = value;
    }
}
