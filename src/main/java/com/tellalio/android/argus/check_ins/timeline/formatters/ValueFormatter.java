package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.content.Context;

import java.io.Serializable;

/**
 * Shows a statistic's value as text.
 */
public interface ValueFormatter extends Serializable {

    CharSequence format(double value, Context context);
}
