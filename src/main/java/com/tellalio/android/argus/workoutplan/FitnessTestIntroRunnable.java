package com.tellalio.android.argus.workoutplan;

/**
 * Calls showFitnessTestIntro on the activity, on whatever thread or handler this is
 * run or posted to.
 */
final class FitnessTestIntroRunnable implements Runnable {
  private final WorkoutPlayerActivity activity;

  private FitnessTestIntroRunnable(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new FitnessTestIntroRunnable(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new FitnessTestIntroRunnable(activity);
  }

  @Override
  public void run() {
    activity.showFitnessTestIntro();
  }
}
