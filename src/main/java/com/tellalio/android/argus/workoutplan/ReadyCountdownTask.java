/*
 * Timer task that steps the activity's ready countdown down by one per run and shows the remaining
 * count as mm:ss on mRestLabel; at zero it hands off to the first exercise. While mIsPaused is
 * set, a run does nothing, so the count holds.
 */
package com.tellalio.android.argus.workoutplan;

import java.util.TimerTask;

class ReadyCountdownTask extends TimerTask
{
    final WorkoutPlayerActivity activity;

    ReadyCountdownTask(final WorkoutPlayerActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if(!activity.mIsPaused)
        {
            // Splits the count into minutes and seconds, e.g. 125 gives 2 and 5, shown as 02:05.
            final int minutes = activity.mReadyCount / 60;
            final int seconds = activity.mReadyCount - minutes * 60;
            // Formatted here and captured as a final local, so the UI lambda shows this run's
            // value even after mReadyCount is decremented below.
            final String txt = String.format("%02d:%02d", minutes, seconds);
            activity.runOnUiThread(() -> activity.mRestLabel.setText(txt));

            // At zero, once "00:00" is shown, the countdown cancels itself and its timer, clears
            // both fields, loads exercise 0 on the UI thread and ends.
            if (activity.mReadyCount <= 0)
            {
                activity.mCountTimer.cancel();
                activity.countDownReady.cancel();
                activity.countDownReady = null;
                activity.mReadyCount = 0;
                activity.mCountTimer = null;
                activity.runOnUiThread(() -> activity.loadExerciseAtIndex(0));
                return;
            }

            // The decrement comes after display, so a start of 3 shows 00:03, 00:02, 00:01 and
            // 00:00 over four runs.
            activity.mReadyCount--;
        }
    }
}
