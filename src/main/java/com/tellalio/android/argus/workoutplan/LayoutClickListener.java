/*
 * Binds one RelativeLayout to the activity when the listener is created. On each click it passes
 * that bound layout and the clicked view to onLayoutClicked. The bound layout and the view that
 * received the click arrive as separate arguments, so the two need not be the same view.
 */
package com.tellalio.android.argus.workoutplan;

import android.view.View;
import android.widget.RelativeLayout;

final class LayoutClickListener implements View.OnClickListener
{
    private final WorkoutPlayerActivity activity;
    private final RelativeLayout layout;

    private static View.OnClickListener getInstance(final WorkoutPlayerActivity activity,
                                                    final RelativeLayout layout)
    {
        return new LayoutClickListener(activity, layout);
    }
    /**
     * Each call builds a new listener, and nothing is cached or shared between instances, so every
     * layout gets its own binding.
     */
    public static View.OnClickListener create(final WorkoutPlayerActivity activity,
                                              final RelativeLayout layout)
    {
        return new LayoutClickListener(activity, layout);
    }

    private LayoutClickListener(final WorkoutPlayerActivity activity,
                                final RelativeLayout layout)
    {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public void onClick(View v)
    {
        activity.onLayoutClicked(layout, v);
    }
}
