package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.content.Context;

import java.util.Locale;

/**
 * Shows a percentage, rounded to a whole one: "88%".
 */
public class PercentageFormatter implements ValueFormatter {

    @Override
    public CharSequence format(double percentage, Context context) {
        return String.format(Locale.US, "%.0f%%", percentage);
    }
}
