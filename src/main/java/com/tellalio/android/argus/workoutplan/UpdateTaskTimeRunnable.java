/*
 * Captures one minutes/seconds pair at creation and, when run, passes it to showUpdatedTime on the
 * given UpdateTask. The pair is held in final fields, so a later change to the task's timing does
 * not alter what this runnable shows.
 */
package com.tellalio.android.argus.workoutplan;

final class UpdateTaskTimeRunnable implements Runnable
{
    private final WorkoutPlayerActivity.UpdateTask task;
    /**
     * Kept exactly as passed to create; no normalising or range check is done, so the caller must
     * already have split the total into minutes and seconds.
     */
    private final int minutes;
    private final int seconds;

    private static Runnable getInstance(final WorkoutPlayerActivity.UpdateTask task,
                                        final int minutes,
                                        final int seconds)
    {
        return new UpdateTaskTimeRunnable(task, minutes, seconds);
    }

    public static Runnable create(final WorkoutPlayerActivity.UpdateTask task,
                                  final int minutes,
                                  final int seconds)
    {
        return new UpdateTaskTimeRunnable(task, minutes, seconds);
    }

    private UpdateTaskTimeRunnable(final WorkoutPlayerActivity.UpdateTask task,
                                   final int minutes,
                                   final int seconds)
    {
        this.task = task;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        task.showUpdatedTime(minutes, seconds);
    }
}
