package com.tellalio.android.argus.workoutplan;

import android.media.MediaPlayer;

/**
 * Hands each completion event to _lambda$loadExerciseVideo$634; the activity stays reachable while
 * the player keeps this listener.
 */
final class WorkoutPlayerActivityLambda18 implements MediaPlayer.OnCompletionListener {
  private final WorkoutPlayerActivity activity;

  private WorkoutPlayerActivityLambda18(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static MediaPlayer.OnCompletionListener get$Lambda(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda18(activity);
  }

  public static MediaPlayer.OnCompletionListener lambdaFactory$(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda18(activity);
  }

  @Override
  public void onCompletion(MediaPlayer player) {
    activity._lambda$loadExerciseVideo$634(player);
  }
}
