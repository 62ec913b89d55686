package com.tellalio.android.argus.check_ins.timeline.formatters;

/**
 * Shows a duration in seconds as hours and minutes ("7:30"), as {@link DurationFormatter} does.
 */
public class HourAndMinutesDurationFormatter extends DurationFormatter {
}
