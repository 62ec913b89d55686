/*
 * Adapts a view click into a call on WorkoutPlayerActivity. lambdaFactory$ binds one activity, and
 * every click afterwards reaches that same instance.
 */
package com.tellalio.android.argus.workoutplan;

import android.view.View;

/**
 * Forwards each click, with the clicked view, to the activity's onCloseClicked.
 */
final class CloseClickListener implements View.OnClickListener {
  private final WorkoutPlayerActivity activity;

  private CloseClickListener(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static View.OnClickListener get$Lambda(WorkoutPlayerActivity activity) {
    return new CloseClickListener(activity);
  }

  public static View.OnClickListener lambdaFactory$(WorkoutPlayerActivity activity) {
    // Returns a new listener per call, so two registrations are separate objects that share only
    // the activity.
    return new CloseClickListener(activity);
  }

  @Override
  public void onClick(View view) {
    activity.onCloseClicked(view);
  }
}
