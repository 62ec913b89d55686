/*
 * Holds a fixed pair of RelativeLayouts and, on each click, calls onLayoutPairClicked with the
 * pair in the order given to create, then the clicked view. Swapping the two layout arguments to
 * create gives a listener that passes the pair reversed. The argument order alone tells the
 * activity which layout is first.
 */
package com.tellalio.android.argus.workoutplan;

import android.view.View;
import android.widget.RelativeLayout;

// Click listener that hands both layouts of the pair to the activity
final class SwapLayoutsClickListener implements View.OnClickListener
{
    private final WorkoutPlayerActivity activity;
    /**
     * Always passed first to onLayoutPairClicked; neither layout is checked for null or for being
     * the same object as the other.
     */
    private final RelativeLayout layout;
    private final RelativeLayout otherLayout;

    private static View.OnClickListener getInstance(final WorkoutPlayerActivity activity,
                                                    final RelativeLayout layout,
                                                    final RelativeLayout otherLayout)
    {
        return new SwapLayoutsClickListener(activity, layout, otherLayout);
    }
    public static View.OnClickListener create(final WorkoutPlayerActivity activity,
                                              final RelativeLayout layout,
                                              final RelativeLayout otherLayout)
    {
        return new SwapLayoutsClickListener(activity, layout, otherLayout);
    }

    private SwapLayoutsClickListener(final WorkoutPlayerActivity activity,
                                     final RelativeLayout layout,
                                     final RelativeLayout otherLayout)
    {
        this.activity = activity;
        this.layout = layout;
        this.otherLayout = otherLayout;
    }

    @Override
    public void onClick(View v)
    {
        // The pair comes from the fields, not from v, so the clicked view can be any view the
        // listener is attached to.
        activity.onLayoutPairClicked(layout, otherLayout, v);
    }
}
