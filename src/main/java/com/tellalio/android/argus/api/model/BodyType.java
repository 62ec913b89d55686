package com.tellalio.android.argus.api.model;

/**
 * A user's build, which the calorie estimates use.
 */
public enum BodyType {
    REGULAR,
    ATHLETIC,
    UNKNOWN
}
