package com.tellalio.android.argus.api.model;

/**
 * The units a user reads values in; DEFAULT is metric.
 */
public enum UnitsType {
    DEFAULT,
    METRIC,
    IMPERIAL
}
