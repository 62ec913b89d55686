package com.tellalio.android.argus.workoutplan;

import android.content.DialogInterface;

/**
 * Dialog button listener that passes the dialog and the pressed button value to the activity's
 * onFinishConfirmed.
 */
final class FinishConfirmListener implements DialogInterface.OnClickListener {
  private final WorkoutPlayerActivity activity;

  private FinishConfirmListener(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static DialogInterface.OnClickListener get$Lambda(WorkoutPlayerActivity activity) {
    return new FinishConfirmListener(activity);
  }

  public static DialogInterface.OnClickListener lambdaFactory$(WorkoutPlayerActivity activity) {
    return new FinishConfirmListener(activity);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.onFinishConfirmed(dialog, which);
  }
}
