/*
 * Wraps endRestNumber as a Runnable. showRestNumber passes it to playSound, so the rest label
 * turns white again only after the count sound for that second has finished.
 */
package com.tellalio.android.argus.workoutplan;

/**
 * Calls endRestNumber; a different target from the runnable that calls
 * showRestNumber.
 */
final class RestNumberEndRunnable implements Runnable {
  private final WorkoutPlayerActivity activity;

  private RestNumberEndRunnable(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new RestNumberEndRunnable(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new RestNumberEndRunnable(activity);
  }

  @Override
  public void run() {
    activity.endRestNumber();
  }
}
