/*
 * Wraps showRestNumber as a Runnable. playRestNumber posts it to the rest label's queue, so the
 * red colour and the count sound for the second start on the UI thread.
 */
package com.tellalio.android.argus.workoutplan;

/**
 * Calls showRestNumber; a different target from the runnable that calls
 * endRestNumber.
 */
final class RestNumberRunnable implements Runnable {
  private final WorkoutPlayerActivity activity;

  private RestNumberRunnable(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new RestNumberRunnable(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new RestNumberRunnable(activity);
  }

  @Override
  public void run() {
    activity.showRestNumber();
  }
}
