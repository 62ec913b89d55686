package com.tellalio.android.argus.workoutplan;

/**
 * Calls _lambda$loadExerciseDuringRest$638 on the activity, on whatever thread or handler runs it.
 */
final class WorkoutPlayerActivityLambda22 implements Runnable {
  private final WorkoutPlayerActivity activity;

  private WorkoutPlayerActivityLambda22(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda22(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda22(activity);
  }

  @Override
  public void run() {
    activity._lambda$loadExerciseDuringRest$638();
  }
}
