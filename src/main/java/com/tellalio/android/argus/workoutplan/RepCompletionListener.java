package com.tellalio.android.argus.workoutplan;

import android.media.MediaPlayer;

/**
 * Hands each completion event to onRepPlayed; the activity stays reachable while
 * the player keeps this listener.
 */
final class RepCompletionListener implements MediaPlayer.OnCompletionListener {
  private final WorkoutPlayerActivity activity;

  private RepCompletionListener(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static MediaPlayer.OnCompletionListener get$Lambda(WorkoutPlayerActivity activity) {
    return new RepCompletionListener(activity);
  }

  public static MediaPlayer.OnCompletionListener lambdaFactory$(WorkoutPlayerActivity activity) {
    return new RepCompletionListener(activity);
  }

  @Override
  public void onCompletion(MediaPlayer player) {
    activity.onRepPlayed(player);
  }
}
