/*
 * Captures one minutes/seconds pair when it is created and, when run, hands that pair to
 * showElapsed on the given RestTask. Because the values are final fields, the time shown is the
 * one from creation, not what the rest state holds when the runnable later runs.
 */
package com.tellalio.android.argus.workoutplan;

final class RestTaskTimeRunnable implements Runnable
{
    private final WorkoutPlayerActivity.RestTask task;
    /**
     * Stored as given with no range check, so create passes any minutes or seconds through
     * unchanged.
     */
    private final int minutes;
    private final int seconds;

    private static Runnable getInstance(final WorkoutPlayerActivity.RestTask task,
                                        final int minutes,
                                        final int seconds)
    {
        return new RestTaskTimeRunnable(task, minutes, seconds);
    }

    public static Runnable create(final WorkoutPlayerActivity.RestTask task,
                                  final int minutes,
                                  final int seconds)
    {
        return new RestTaskTimeRunnable(task, minutes, seconds);
    }

    private RestTaskTimeRunnable(final WorkoutPlayerActivity.RestTask task,
                               final int minutes,
                               final int seconds)
    {
        this.task = task;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        task.showElapsed(minutes, seconds);
    }
}
