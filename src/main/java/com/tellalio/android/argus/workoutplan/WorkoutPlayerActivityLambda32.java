package com.tellalio.android.argus.workoutplan;

/**
 * Calls _lambda$null$628 on the activity, on whatever thread or handler runs it.
 */
final class WorkoutPlayerActivityLambda32 implements Runnable {
  private final WorkoutPlayerActivity activity;

  private WorkoutPlayerActivityLambda32(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda32(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda32(activity);
  }

  @Override
  public void run() {
    activity._lambda$null$628();
  }
}
