package com.tellalio.android.argus.workoutplan;

import android.media.MediaPlayer;

import java.util.ArrayList;

/**
 * When the player is prepared, passes the bound list and that player to
 * _lambda$loadFTExerciseAtIndex$647.
 */
final class WorkoutPlayerActivityLambda27 implements MediaPlayer.OnPreparedListener {
  private final WorkoutPlayerActivity activity;
  private final ArrayList list;

  /**
   * Keeps the list by reference rather than a copy, so the handler sees its contents as of prepare
   * time.
   */
  private WorkoutPlayerActivityLambda27(WorkoutPlayerActivity activity, ArrayList list) {
    this.activity = activity;
    this.list = list;
  }

  private static MediaPlayer.OnPreparedListener get$Lambda(WorkoutPlayerActivity activity, ArrayList list) {
    return new WorkoutPlayerActivityLambda27(activity, list);
  }

  public static MediaPlayer.OnPreparedListener lambdaFactory$(WorkoutPlayerActivity activity, ArrayList list) {
    return new WorkoutPlayerActivityLambda27(activity, list);
  }

  @Override
  public void onPrepared(MediaPlayer player) {
    activity._lambda$loadFTExerciseAtIndex$647(list, player);
  }
}
