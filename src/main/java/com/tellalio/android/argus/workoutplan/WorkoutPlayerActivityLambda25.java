package com.tellalio.android.argus.workoutplan;

/**
 * Calls _lambda$playInitalizeRep$645 on the activity, on whatever thread or handler runs it.
 */
final class WorkoutPlayerActivityLambda25 implements Runnable {
  private final WorkoutPlayerActivity activity;

  private WorkoutPlayerActivityLambda25(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda25(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda25(activity);
  }

  @Override
  public void run() {
    activity._lambda$playInitalizeRep$645();
  }
}
