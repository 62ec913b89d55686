package com.tellalio.android.argus.workoutplan;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Forwards clicks to _lambda$onCreate$621, passing the layout fixed at creation ahead of the
 * clicked view.
 */
final class WorkoutPlayerActivityLambda13 implements View.OnClickListener {
  private final WorkoutPlayerActivity activity;
  private final RelativeLayout layout;

  private WorkoutPlayerActivityLambda13(WorkoutPlayerActivity activity, RelativeLayout layout) {
    this.activity = activity;
    this.layout = layout;
  }

  private static View.OnClickListener get$Lambda(WorkoutPlayerActivity activity, RelativeLayout layout) {
    return new WorkoutPlayerActivityLambda13(activity, layout);
  }

  /**
   * The layout is bound once here, so every later click uses that same layout object.
   */
  public static View.OnClickListener lambdaFactory$(WorkoutPlayerActivity activity, RelativeLayout layout) {
    return new WorkoutPlayerActivityLambda13(activity, layout);
  }

  @Override
  public void onClick(View view) {
    activity._lambda$onCreate$621(layout, view);
  }
}
