package com.tellalio.android.argus.workoutplan;

/**
 * Calls startSet on the activity, on whatever thread or handler runs it.
 */
final class SetStartRunnable implements Runnable {
  private final WorkoutPlayerActivity activity;

  private SetStartRunnable(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new SetStartRunnable(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new SetStartRunnable(activity);
  }

  @Override
  public void run() {
    activity.startSet();
  }
}
