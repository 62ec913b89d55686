package com.tellalio.android.argus.workoutplan;

/**
 * Calls _lambda$playRestNumber$637; a different target from the runnable that calls
 * _lambda$playRestNumber$636.
 */
final class WorkoutPlayerActivityLambda21 implements Runnable {
  private final WorkoutPlayerActivity activity;

  private WorkoutPlayerActivityLambda21(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda21(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda21(activity);
  }

  @Override
  public void run() {
    activity._lambda$playRestNumber$637();
  }
}
