/*
 * Lets a view click reach WorkoutPlayerActivity.onMusicOpenClicked along with two RelativeLayouts
 * fixed when lambdaFactory$ built the listener. The activity and those layouts are its only state.
 */
package com.tellalio.android.argus.workoutplan;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * Forwards clicks to onMusicOpenClicked with layout first, then otherLayout, then the
 * clicked view.
 */
final class MusicOpenClickListener implements View.OnClickListener {
  private final WorkoutPlayerActivity activity;
  private final RelativeLayout layout;
  private final RelativeLayout otherLayout;

  private MusicOpenClickListener(WorkoutPlayerActivity activity, RelativeLayout layout,
      RelativeLayout otherLayout) {
    this.activity = activity;
    this.layout = layout;
    this.otherLayout = otherLayout;
  }

  private static View.OnClickListener get$Lambda(WorkoutPlayerActivity activity, RelativeLayout layout,
      RelativeLayout otherLayout) {
    return new MusicOpenClickListener(activity, layout, otherLayout);
  }

  /**
   * Argument order matters: layout becomes the first argument and otherLayout the second in every
   * onMusicOpenClicked call, so passing them swapped swaps them there too.
   */
  public static View.OnClickListener lambdaFactory$(WorkoutPlayerActivity activity, RelativeLayout layout,
      RelativeLayout otherLayout) {
    return new MusicOpenClickListener(activity, layout, otherLayout);
  }

  @Override
  public void onClick(View view) {
    activity.onMusicOpenClicked(layout, otherLayout, view);
  }
}
