/*
 * Timer task that adds one to the activity's workout counter on each run unless mIsPaused is set.
 * It then shows the count as mm:ss on both time labels through the UI thread.
 */
package com.tellalio.android.argus.workoutplan;

import java.util.TimerTask;

class WorkoutTimerTask extends TimerTask
{
    final WorkoutPlayerActivity activity;

    WorkoutTimerTask(final WorkoutPlayerActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        if(!activity.mIsPaused)
        {
            // Incremented before formatting, so the first unpaused run shows 00:01, and a count of
            // 61 shows 01:01.
            activity.mWorkoutTimerCount++;
            final int minutes = activity.mWorkoutTimerCount / 60;
            final int seconds = activity.mWorkoutTimerCount - minutes * 60;
            activity.runOnUiThread(() ->
            {
                activity.mLblTime.setText(String.format("%02d:%02d", minutes, seconds));
                // Copies mLblTime's text inside the same UI-thread lambda, so both labels show
                // identical text.
                activity.mLblTime2.setText(activity.mLblTime.getText());
            });
        }
    }
}
