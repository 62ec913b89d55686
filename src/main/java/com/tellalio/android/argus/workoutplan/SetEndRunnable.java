package com.tellalio.android.argus.workoutplan;

/**
 * Calls afterSetEnd on the activity, on whatever thread or handler runs it.
 */
final class SetEndRunnable implements Runnable {
  private final WorkoutPlayerActivity activity;

  private SetEndRunnable(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new SetEndRunnable(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new SetEndRunnable(activity);
  }

  @Override
  public void run() {
    activity.afterSetEnd();
  }
}
