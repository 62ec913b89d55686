/*
 * Wraps a RestTask as a Runnable, so whatever thread or handler runs it calls that task's
 * onRunComplete; create is the public way to make one.
 */
package com.tellalio.android.argus.workoutplan;

final class RestTaskCompleteRunnable implements Runnable
{
    /**
     * Fixed at construction; each run completes this same task.
     */
    private final WorkoutPlayerActivity.RestTask task;

    private static Runnable getInstance(final WorkoutPlayerActivity.RestTask task)
    {
        return new RestTaskCompleteRunnable(task);
    }

    public static Runnable create(final WorkoutPlayerActivity.RestTask task)
    {
        return new RestTaskCompleteRunnable(task);
    }

    private RestTaskCompleteRunnable(final WorkoutPlayerActivity.RestTask task)
    {
        this.task = task;
    }

    @Override
    public void run() {
        task.onRunComplete();
    }
}
