package com.tellalio.android.argus.utils.units_converts;

/**
 * Converts a value between its base unit, as the profile keeps it, and the unit it is shown in.
 */
public interface UnitsConverter {

    double toDisplay(double baseValue);

    double fromDisplay(double displayValue);

    String getUnit();
}
