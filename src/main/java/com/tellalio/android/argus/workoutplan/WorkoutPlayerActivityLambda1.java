package com.tellalio.android.argus.workoutplan;

import android.media.MediaPlayer;

/**
 * Hands each completion event, with its player, to the activity's _lambda$new$623.
 */
final class WorkoutPlayerActivityLambda1 implements MediaPlayer.OnCompletionListener {
  private final WorkoutPlayerActivity activity;

  private WorkoutPlayerActivityLambda1(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static MediaPlayer.OnCompletionListener get$Lambda(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda1(activity);
  }

  /**
   * Builds a new listener per call; it keeps the activity reachable for as long as the player
   * holds it.
   */
  public static MediaPlayer.OnCompletionListener lambdaFactory$(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda1(activity);
  }

  @Override
  public void onCompletion(MediaPlayer player) {
    activity._lambda$new$623(player);
  }
}
