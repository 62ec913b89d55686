package com.tellalio.android.argus.workoutplan;

/**
 * Calls showWorkoutIntro on the activity, on whatever thread or handler this is run or
 * posted to.
 */
final class WorkoutIntroRunnable implements Runnable {
  private final WorkoutPlayerActivity activity;

  private WorkoutIntroRunnable(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new WorkoutIntroRunnable(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new WorkoutIntroRunnable(activity);
  }

  @Override
  public void run() {
    activity.showWorkoutIntro();
  }
}
