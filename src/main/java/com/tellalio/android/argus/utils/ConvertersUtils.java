/*
 * Builds unit converters for profile values stored in kilograms, metres and minutes. Each
 * converter is a linear factor with a unit label: toDisplay multiplies by the factor and
 * fromDisplay divides by it.
 */
package com.tellalio.android.argus.utils;

import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;

/**
 * The converters of the profile's values (kilograms, metres, minutes) to the user's units.
 */
public final class ConvertersUtils {

    private ConvertersUtils() {
    }

    /**
     * Shows a value multiplied by a factor, in a unit.
     */
    private static UnitsConverter linear(final double factor, final String unit) {
        return new UnitsConverter() {
            @Override
            public double toDisplay(double baseValue) {
                return baseValue * factor;
            }

            @Override
            public double fromDisplay(double displayValue) {
                return displayValue / factor;
            }

            @Override
            public String getUnit() {
                return unit;
            }
        };
    }

    public static UnitsConverter getWeightConverter(UnitsType unitsType) {
        // Imperial shows pounds, so 70 kg becomes about 154.3 lb. Otherwise kilograms are shown
        // unchanged.
        return unitsType == UnitsType.IMPERIAL ? linear(2.2046226, "lb") : linear(1, "kg");
    }

    public static UnitsConverter getHeightConverter(UnitsType unitsType) {
        return getLengthConverter(unitsType);
    }

    public static UnitsConverter getLengthConverter(UnitsType unitsType) {
        // An inch is 0.0254 m, so 1.8 m shows as about 70.9 in when imperial, or 180 cm otherwise.
        return unitsType == UnitsType.IMPERIAL ? linear(1 / 0.0254, "in") : linear(100, "cm");
    }

    public static UnitsConverter getSleepTimeConverter(UnitsType unitsType) {
        // Minutes are used under both unit systems.
        return linear(1, "min");
    }
}
