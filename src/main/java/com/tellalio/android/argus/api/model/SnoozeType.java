package com.tellalio.android.argus.api.model;

/**
 * How the alarm snoozes: only when the user asks, or by itself.
 */
public enum SnoozeType {
    MANUAL,
    AUTOMATIC
}
