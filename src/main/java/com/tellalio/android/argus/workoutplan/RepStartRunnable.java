package com.tellalio.android.argus.workoutplan;

/**
 * Calls startRep on the activity, on whatever thread or handler runs it.
 */
final class RepStartRunnable implements Runnable {
  private final WorkoutPlayerActivity activity;

  private RepStartRunnable(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new RepStartRunnable(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new RepStartRunnable(activity);
  }

  @Override
  public void run() {
    activity.startRep();
  }
}
