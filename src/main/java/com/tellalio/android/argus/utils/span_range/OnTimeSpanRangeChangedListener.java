/*
 * Callbacks for switching the insights time span: one asks whether a switch to a controller may
 * happen, one hears of it, one prepares the checkable view standing for a controller.
 */
package com.tellalio.android.argus.utils.span_range;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.insights.InsightsStatisticsFragment;

import hell.views.Checkable;

/**
 * Decides and hears the insights' time span changes; a null controller is the whole time.
 */
public interface OnTimeSpanRangeChangedListener {

    void onChangeTimeSpanRangeController(Activity activity, InsightsStatisticsFragment statisticsFragment, @Nullable TimeSpanRangeController controller);

    boolean shouldChangeTimeSpanRangeController(Activity activity, InsightsStatisticsFragment statisticsFragment, @Nullable TimeSpanRangeController controller);

    void setupTimeSpanRangeViewForController(Activity activity, InsightsStatisticsFragment statisticsFragment, @Nullable TimeSpanRangeController controller, Checkable view);
}
