package com.tellalio.android.argus.workoutplan;

import android.content.DialogInterface;

/**
 * Dialog button listener that passes the dialog and the pressed button value to the activity's
 * _lambda$showDialog$650.
 */
final class WorkoutPlayerActivityLambda30 implements DialogInterface.OnClickListener {
  private final WorkoutPlayerActivity activity;

  private WorkoutPlayerActivityLambda30(WorkoutPlayerActivity activity) {
    this.activity = activity;
  }

  private static DialogInterface.OnClickListener get$Lambda(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda30(activity);
  }

  public static DialogInterface.OnClickListener lambdaFactory$(WorkoutPlayerActivity activity) {
    return new WorkoutPlayerActivityLambda30(activity);
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity._lambda$showDialog$650(dialog, which);
  }
}
