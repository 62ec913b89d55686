/*
 * Maps a view click onto WorkoutPlayerActivity.onPauseClicked. The activity given to
 * lambdaFactory$ is the sole state and never changes.
 */
package com.tellalio.android.argus.workoutplan;

import android.view.View;

/**
 * Forwards each click, with the clicked view, to the activity's onPauseClicked.
 */
final class PauseClickListener implements View.OnClickListener {
  private final WorkoutPlayerActivity activity;

  private PauseClickListener(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static View.OnClickListener get$Lambda(WorkoutPlayerActivity activity) {
    return new PauseClickListener(activity);
  }

  public static View.OnClickListener lambdaFactory$(WorkoutPlayerActivity activity) {
    // Returns a new object each time, which holds a strong reference to the activity while the
    // view keeps it.
    return new PauseClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onPauseClicked(view);
  }
}
