package com.tellalio.android.argus.workoutplan;

import android.view.View;

/**
 * Forwards each click, with the clicked view, to the activity's _lambda$onCreate$622.
 */
final class WorkoutPlayerActivityLambda14 implements View.OnClickListener {
  private final WorkoutPlayerActivity activity;

  private WorkoutPlayerActivityLambda14(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static View.OnClickListener get$Lambda(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda14(activity);
  }

  /**
   * Builds a new listener per call; it keeps the activity reachable while attached to a view.
   */
  public static View.OnClickListener lambdaFactory$(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda14(activity);
  }

  @Override
  public void onClick(View view) {
    activity._lambda$onCreate$622(view);
  }
}
