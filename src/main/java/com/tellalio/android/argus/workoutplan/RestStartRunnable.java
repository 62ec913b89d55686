package com.tellalio.android.argus.workoutplan;

/**
 * Calls startRestTask on the activity, on whatever thread or handler runs it.
 */
final class RestStartRunnable implements Runnable {
  private final WorkoutPlayerActivity activity;

  private RestStartRunnable(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new RestStartRunnable(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new RestStartRunnable(activity);
  }

  @Override
  public void run() {
    activity.startRestTask();
  }
}
