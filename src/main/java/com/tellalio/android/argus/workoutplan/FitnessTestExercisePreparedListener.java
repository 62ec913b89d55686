/*
 * Waits for a MediaPlayer to finish preparing, then calls onFitnessTestExercisePrepared on the
 * bound activity with the bound list and the prepared player. Both bound values come from
 * lambdaFactory$ and never change.
 */
package com.tellalio.android.argus.workoutplan;

import android.media.MediaPlayer;

import java.util.ArrayList;

/**
 * When the player is prepared, passes the bound list and that player to
 * onFitnessTestExercisePrepared.
 */
final class FitnessTestExercisePreparedListener implements MediaPlayer.OnPreparedListener {
  private final WorkoutPlayerActivity activity;
  private final ArrayList list;

  private FitnessTestExercisePreparedListener(WorkoutPlayerActivity activity, ArrayList list) {
    this.activity = activity;
    // Stores the caller's list reference itself, so later edits to that list are visible when
    // preparation completes.
    this.list = list;
  }

  private static MediaPlayer.OnPreparedListener get$Lambda(WorkoutPlayerActivity activity, ArrayList list) {
    return new FitnessTestExercisePreparedListener(activity, list);
  }

  public static MediaPlayer.OnPreparedListener lambdaFactory$(WorkoutPlayerActivity activity, ArrayList list) {
    return new FitnessTestExercisePreparedListener(activity, list);
  }

  @Override
  public void onPrepared(MediaPlayer player) {
    activity.onFitnessTestExercisePrepared(list, player);
  }
}
