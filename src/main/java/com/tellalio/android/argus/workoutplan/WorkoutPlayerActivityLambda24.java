package com.tellalio.android.argus.workoutplan;

/**
 * Calls _lambda$playInitalizeSet$642 on the activity, on whatever thread or handler runs it.
 */
final class WorkoutPlayerActivityLambda24 implements Runnable {
  private final WorkoutPlayerActivity activity;

  private WorkoutPlayerActivityLambda24(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda24(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda24(activity);
  }

  @Override
  public void run() {
    activity._lambda$playInitalizeSet$642();
  }
}
