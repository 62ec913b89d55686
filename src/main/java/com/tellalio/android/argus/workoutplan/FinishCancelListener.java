/*
 * Handles a dialog button click by calling the static WorkoutPlayerActivity.onFinishCancelled. It
 * holds no activity, so one shared instance serves every dialog.
 */
package com.tellalio.android.argus.workoutplan;

import android.content.DialogInterface;

final class FinishCancelListener implements DialogInterface.OnClickListener {
  private static final FinishCancelListener instance = new FinishCancelListener();

  private FinishCancelListener() {
  }

  public static DialogInterface.OnClickListener lambdaFactory$() {
    return instance;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    WorkoutPlayerActivity.onFinishCancelled(dialog, which);
  }
}
