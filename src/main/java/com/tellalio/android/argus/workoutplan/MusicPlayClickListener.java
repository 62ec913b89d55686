/*
 * Connects a view click to onMusicPlayClicked on one WorkoutPlayerActivity, which lambdaFactory$
 * binds and the listener keeps referencing for as long as the view holds it.
 */
package com.tellalio.android.argus.workoutplan;

import android.view.View;

/**
 * Forwards each click, with the clicked view, to the activity's onMusicPlayClicked.
 */
final class MusicPlayClickListener implements View.OnClickListener {
  private final WorkoutPlayerActivity activity;

  private MusicPlayClickListener(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static View.OnClickListener get$Lambda(WorkoutPlayerActivity activity) {
    return new MusicPlayClickListener(activity);
  }

  public static View.OnClickListener lambdaFactory$(WorkoutPlayerActivity activity) {
    // A fresh listener is returned per call; none is reused.
    return new MusicPlayClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onMusicPlayClicked(view);
  }
}
