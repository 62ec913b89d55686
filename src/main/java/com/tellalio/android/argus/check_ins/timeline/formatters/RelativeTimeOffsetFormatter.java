package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.content.Context;

import java.util.Locale;

/**
 * Shows an offset from midnight (ms, negative before it) as the time of day: -3600000 as
 * "23:00".
 */
public class RelativeTimeOffsetFormatter implements ValueFormatter {

    private static final long DAY = 86400000L;

    @Override
    public CharSequence format(double offset, Context context) {
        long minutes = Math.floorMod(Math.round(offset / 60000), DAY / 60000);
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }
}
