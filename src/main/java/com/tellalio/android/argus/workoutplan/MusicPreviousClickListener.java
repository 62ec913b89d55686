/*
 * Sends a view click to WorkoutPlayerActivity.onMusicPreviousClicked. lambdaFactory$ fixes the
 * target activity, and the listener stores nothing else.
 */
package com.tellalio.android.argus.workoutplan;

import android.view.View;

/**
 * Forwards each click, with the clicked view, to the activity's onMusicPreviousClicked.
 */
final class MusicPreviousClickListener implements View.OnClickListener {
  private final WorkoutPlayerActivity activity;

  private MusicPreviousClickListener(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static View.OnClickListener get$Lambda(WorkoutPlayerActivity activity) {
    return new MusicPreviousClickListener(activity);
  }

  public static View.OnClickListener lambdaFactory$(WorkoutPlayerActivity activity) {
    // Each call creates a separate listener, and all of them forward to the activity given here,
    // keeping it reachable while registered.
    return new MusicPreviousClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onMusicPreviousClicked(view);
  }
}
