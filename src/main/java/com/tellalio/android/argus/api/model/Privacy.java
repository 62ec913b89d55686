package com.tellalio.android.argus.api.model;

/**
 * Who may see a check-in, as the backend counts it.
 */
public enum Privacy {
    PUBLIC(0),
    PRIVATE(1);

    private final int mIntValue;

    Privacy(int intValue) {
        mIntValue = intValue;
    }

    public int getIntValue() {
        return mIntValue;
    }
}
