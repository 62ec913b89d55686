package com.tellalio.android.argus.workoutplan;

/**
 * Calls _lambda$initializeFitnessTest$629 on the activity, on whatever thread or handler this is
 * run or posted to.
 */
final class WorkoutPlayerActivityLambda16 implements Runnable {
  private final WorkoutPlayerActivity activity;

  private WorkoutPlayerActivityLambda16(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda16(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda16(activity);
  }

  @Override
  public void run() {
    activity._lambda$initializeFitnessTest$629();
  }
}
