/*
 * Holds a number option's value together with its default, its limits, its unit converter and
 * optional picker formatters. Everything except the value is fixed at construction. The value and
 * the enabled flag come from OptionValue and can change later.
 */
package com.tellalio.android.argus.fragments.option_value_types;

import android.widget.NumberPicker;

import com.tellalio.android.argus.utils.units_converts.UnitsConverter;

/**
 * A number option in its base unit, shown and picked in the converter's unit: whole units, and
 * with a minor range that many parts of one unit (12 inches of a foot).
 */
public class NumberOptionValue extends OptionValue<Double> {

    private final double mDefault;
    private final double mMin;
    private final double mMax;
    /**
     * Gives the number of minor parts in one displayed unit. NumberOptionValueViewFiller treats
     * any value above zero as a split of the rounded display amount: with a range of 12, an amount
     * of 71 shows as 5 and 11.
     */
    private final int mMinorRange;
    private final CharSequence mMinorSuffix;
    private final UnitsConverter mConverter;
    /**
     * NumberOptionValueViewFiller uses this only when the minor range is zero or less. When it is
     * null, the text falls back to a plain whole-unit number.
     */
    private final NumberPicker.Formatter mMajorFormatter;
    private final NumberPicker.Formatter mMinorFormatter;

    public NumberOptionValue(int id, boolean enabled, CharSequence title, Double value, double defaultValue, double min,
                             double max, int minorRange, CharSequence minorSuffix, UnitsConverter converter,
                             NumberPicker.Formatter majorFormatter, NumberPicker.Formatter minorFormatter) {
        super(id, enabled, title, value);
        mDefault = defaultValue;
        mMin = min;
        mMax = max;
        mMinorRange = minorRange;
        mMinorSuffix = minorSuffix;
        mConverter = converter;
        mMajorFormatter = majorFormatter;
        mMinorFormatter = minorFormatter;
    }

    public double getDefault() {
        return mDefault;
    }

    public double getMin() {
        return mMin;
    }

    public double getMax() {
        return mMax;
    }

    public int getMinorRange() {
        return mMinorRange;
    }

    public CharSequence getMinorSuffix() {
        return mMinorSuffix;
    }

    public UnitsConverter getConverter() {
        return mConverter;
    }

    public NumberPicker.Formatter getMajorFormatter() {
        return mMajorFormatter;
    }

    public NumberPicker.Formatter getMinorFormatter() {
        return mMinorFormatter;
    }
}
