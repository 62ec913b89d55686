/*
 * Wraps the activity's onIntroSoundPlayed as a Runnable. showWorkoutIntro hands it to playSound,
 * which runs it once the count-in sound ends, and that starts the ready countdown.
 */
package com.tellalio.android.argus.workoutplan;

/**
 * Calls onIntroSoundPlayed on the activity, on whatever thread or handler runs it.
 */
final class ReadyCountdownStartRunnable implements Runnable {
  private final WorkoutPlayerActivity activity;

  private ReadyCountdownStartRunnable(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity) {
    return new ReadyCountdownStartRunnable(activity);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity) {
    return new ReadyCountdownStartRunnable(activity);
  }

  @Override
  public void run() {
    activity.onIntroSoundPlayed();
  }
}
