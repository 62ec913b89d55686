package com.tellalio.android.argus.workoutplan;

/**
 * Calls _lambda$initialize$627 on the activity, on whatever thread or handler this is run or
 * posted to.
 */
final class WorkoutPlayerActivityLambda15 implements Runnable {
  private final WorkoutPlayerActivity activity;

  private WorkoutPlayerActivityLambda15(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda15(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda15(activity);
  }

  @Override
  public void run() {
    activity._lambda$initialize$627();
  }
}
