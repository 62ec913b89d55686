package com.tellalio.android.argus.workoutplan;

/**
 * Calls _lambda$playRestNumber$636; a different target from the runnable that calls
 * _lambda$playRestNumber$637.
 */
final class WorkoutPlayerActivityLambda20 implements Runnable {
  private final WorkoutPlayerActivity activity;

  private WorkoutPlayerActivityLambda20(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda20(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda20(activity);
  }

  @Override
  public void run() {
    activity._lambda$playRestNumber$636();
  }
}
