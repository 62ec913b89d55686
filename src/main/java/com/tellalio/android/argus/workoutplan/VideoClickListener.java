/*
 * Forwards a view click to WorkoutPlayerActivity.onVideoClicked together with one RelativeLayout.
 * lambdaFactory$ fixes both the activity and the layout, which are the listener's only state.
 */
package com.tellalio.android.argus.workoutplan;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Forwards clicks to onVideoClicked, passing the layout fixed at creation ahead of the
 * clicked view.
 */
final class VideoClickListener implements View.OnClickListener {
  private final WorkoutPlayerActivity activity;
  private final RelativeLayout layout;

  private VideoClickListener(WorkoutPlayerActivity activity, RelativeLayout layout) {
    this.activity = activity;
    this.layout = layout;
  }

  private static View.OnClickListener get$Lambda(WorkoutPlayerActivity activity, RelativeLayout layout) {
    return new VideoClickListener(activity, layout);
  }

  public static View.OnClickListener lambdaFactory$(WorkoutPlayerActivity activity, RelativeLayout layout) {
    // The layout given here is passed first and the clicked view second, so the activity receives
    // both the captured layout and the view that fired.
    return new VideoClickListener(activity, layout);
  }

  @Override
  public void onClick(View view) {
    activity.onVideoClicked(layout, view);
  }
}
