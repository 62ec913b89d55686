package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.content.Context;

import java.util.Locale;

/**
 * Shows a duration in seconds as hours and minutes, e.g. 27000 as "7:30".
 */
public class DurationFormatter implements ValueFormatter {

    @Override
    public CharSequence format(double seconds, Context context) {
        long minutes = Math.round(seconds / 60);
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }
}
