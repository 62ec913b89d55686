/*
 * Forwards each click to the activity's onSkipClicked, passing the clicked view. The target
 * activity is fixed at creation.
 */
package com.tellalio.android.argus.workoutplan;

import android.view.View;

final class SkipClickListener implements View.OnClickListener
{
    private final WorkoutPlayerActivity activity;

    private static View.OnClickListener getInstance(final WorkoutPlayerActivity activity)
    {
        return new SkipClickListener(activity);
    }

    public static View.OnClickListener create(final WorkoutPlayerActivity activity)
    {
        return new SkipClickListener(activity);
    }

    /**
     * Private, so code elsewhere in the package builds instances through create.
     */
    private SkipClickListener(final WorkoutPlayerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.onSkipClicked(v);
    }
}
