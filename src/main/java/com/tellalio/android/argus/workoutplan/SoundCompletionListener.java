/*
 * Reacts to a MediaPlayer finishing playback by calling onSoundCompleted on the activity bound
 * through lambdaFactory$, passing the player that completed.
 */
package com.tellalio.android.argus.workoutplan;

import android.media.MediaPlayer;

/**
 * Hands each completion event, with its player, to the activity's onSoundCompleted.
 */
final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
  private final WorkoutPlayerActivity activity;

  private SoundCompletionListener(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static MediaPlayer.OnCompletionListener get$Lambda(WorkoutPlayerActivity activity) {
    return new SoundCompletionListener(activity);
  }

  public static MediaPlayer.OnCompletionListener lambdaFactory$(WorkoutPlayerActivity activity) {
    // Returns a new listener per call; while a player keeps it registered, the bound activity
    // stays reachable.
    return new SoundCompletionListener(activity);
  }

  @Override
  public void onCompletion(MediaPlayer player) {
    activity.onSoundCompleted(player);
  }
}
