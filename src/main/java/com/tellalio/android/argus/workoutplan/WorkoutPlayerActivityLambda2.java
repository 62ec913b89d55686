package com.tellalio.android.argus.workoutplan;

import android.view.View;

/**
 * Forwards each click, with the clicked view, to the activity's _lambda$new$624.
 */
final class WorkoutPlayerActivityLambda2 implements View.OnClickListener {
  private final WorkoutPlayerActivity activity;

  private WorkoutPlayerActivityLambda2(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static View.OnClickListener get$Lambda(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda2(activity);
  }

  /**
   * Builds a new listener per call; it keeps the activity reachable while attached.
   */
  public static View.OnClickListener lambdaFactory$(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda2(activity);
  }

  @Override
  public void onClick(View view) {
    activity._lambda$new$624(view);
  }
}
