/*
 * Forwards each click to the activity's onStartClicked together with the clicked view. The
 * activity it calls is set once, by create.
 */
package com.tellalio.android.argus.workoutplan;

import android.view.View;

final class StartClickListener implements View.OnClickListener
{
    private final WorkoutPlayerActivity activity;

    private static View.OnClickListener getInstance(final WorkoutPlayerActivity activity)
    {
        return new StartClickListener(activity);
    }

    public static View.OnClickListener create(final WorkoutPlayerActivity activity)
    {
        return new StartClickListener(activity);
    }

    /**
     * Private, so outside code obtains instances only via create.
     */
    private StartClickListener(final WorkoutPlayerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.onStartClicked(v);
    }
}
