/*
 * Defers work until a MediaPlayer finishes preparing. lambdaFactory$ captures an activity and a
 * list, and onPrepared later hands both, plus the prepared player, to that activity.
 */
package com.tellalio.android.argus.workoutplan;

import android.media.MediaPlayer;

import java.util.ArrayList;

/**
 * When the player is prepared, passes the bound list and that player to
 * onExercisePrepared.
 */
final class ExercisePreparedListener implements MediaPlayer.OnPreparedListener {
  private final WorkoutPlayerActivity activity;
  private final ArrayList list;

  private ExercisePreparedListener(WorkoutPlayerActivity activity, ArrayList list) {
    this.activity = activity;
    // The list reference is stored as given, not copied, so any changes made to it before
    // preparation ends are what onExercisePrepared receives.
    this.list = list;
  }

  private static MediaPlayer.OnPreparedListener get$Lambda(WorkoutPlayerActivity activity, ArrayList list) {
    return new ExercisePreparedListener(activity, list);
  }

  public static MediaPlayer.OnPreparedListener lambdaFactory$(WorkoutPlayerActivity activity, ArrayList list) {
    return new ExercisePreparedListener(activity, list);
  }

  @Override
  public void onPrepared(MediaPlayer player) {
    activity.onExercisePrepared(list, player);
  }
}
