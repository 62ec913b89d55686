package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.content.Context;

import java.util.Locale;

/**
 * Shows a duration in seconds as hours and minutes, e.g. 27000 as "7:30"; always full, with
 * seconds too, e.g. "7:30:00".
 */
public class DurationFormatter implements ValueFormatter {

    private boolean mAlwaysFull;

    public void setAlwaysFull(boolean alwaysFull) {
        mAlwaysFull = alwaysFull;
    }

    @Override
    public CharSequence format(double seconds, Context context) {
        if (mAlwaysFull) {
            long total = Math.round(seconds);
            return String.format(Locale.US, "%d:%02d:%02d", total / 3600, total / 60 % 60, total % 60);
        }
        long minutes = Math.round(seconds / 60);
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * The duration, or null without one.
     */
    public CharSequence format(Double seconds) {
        return seconds == null ? null : format(seconds, null);
    }
}
