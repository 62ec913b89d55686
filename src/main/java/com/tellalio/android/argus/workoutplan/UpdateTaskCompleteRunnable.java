/*
 * Wraps a single call to onUpdateComplete on the given UpdateTask as a Runnable, so the completion
 * step can be passed wherever a Runnable is expected.
 */
package com.tellalio.android.argus.workoutplan;

final class UpdateTaskCompleteRunnable implements Runnable
{
    private final WorkoutPlayerActivity.UpdateTask task;

    private static Runnable getInstance(final WorkoutPlayerActivity.UpdateTask task)
    {
        return new UpdateTaskCompleteRunnable(task);
    }

    public static Runnable create(final WorkoutPlayerActivity.UpdateTask task)
    {
        return new UpdateTaskCompleteRunnable(task);
    }

    private UpdateTaskCompleteRunnable(final WorkoutPlayerActivity.UpdateTask task)
    {
        this.task = task;
    }

    @Override
    public void run() {
        // Makes the call again each time run is invoked; the runnable itself does not prevent
        // repeats.
        task.onUpdateComplete();
    }
}
