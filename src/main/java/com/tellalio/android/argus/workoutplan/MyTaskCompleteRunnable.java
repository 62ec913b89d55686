package com.tellalio.android.argus.workoutplan;

/**
 * Wraps the task's completion callback as a Runnable; create returns a new wrapper on every call.
 */
final class MyTaskCompleteRunnable implements Runnable
{
    private final WorkoutPlayerActivity.MyTask task;

    private static Runnable getInstance(final WorkoutPlayerActivity.MyTask task)
    {
        return new MyTaskCompleteRunnable(task);
    }

    public static Runnable create(final WorkoutPlayerActivity.MyTask task)
    {
        return new MyTaskCompleteRunnable(task);
    }

    private MyTaskCompleteRunnable(final WorkoutPlayerActivity.MyTask task)
    {
        this.task = task;
    }

    @Override
    public void run() {
        task.onRunComplete();
    }
}
