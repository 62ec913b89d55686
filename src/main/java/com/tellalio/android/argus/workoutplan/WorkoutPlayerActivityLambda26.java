package com.tellalio.android.argus.workoutplan;

/**
 * Calls _lambda$playRest$646 on the activity, on whatever thread or handler runs it.
 */
final class WorkoutPlayerActivityLambda26 implements Runnable {
  private final WorkoutPlayerActivity activity;

  private WorkoutPlayerActivityLambda26(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda26(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda26(activity);
  }

  @Override
  public void run() {
    activity._lambda$playRest$646();
  }
}
