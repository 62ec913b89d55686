package com.tellalio.android.argus.workoutplan;

/**
 * Calls _lambda$playSetEnd$641 on the activity, on whatever thread or handler runs it.
 */
final class WorkoutPlayerActivityLambda23 implements Runnable {
  private final WorkoutPlayerActivity activity;

  private WorkoutPlayerActivityLambda23(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda23(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda23(activity);
  }

  @Override
  public void run() {
    activity._lambda$playSetEnd$641();
  }
}
