package com.tellalio.android.argus.api.model;

/**
 * A user's gender.
 */
public enum Gender {
    FEMALE,
    MALE,
    UNKNOWN,
    OTHER
}
