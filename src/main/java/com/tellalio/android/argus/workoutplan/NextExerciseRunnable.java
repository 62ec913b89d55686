package com.tellalio.android.argus.workoutplan;

/**
 * Calls showNextExercise on the activity, on whatever thread or handler runs it.
 */
final class NextExerciseRunnable implements Runnable {
  private final WorkoutPlayerActivity activity;

  private NextExerciseRunnable(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new NextExerciseRunnable(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new NextExerciseRunnable(activity);
  }

  @Override
  public void run() {
    activity.showNextExercise();
  }
}
