package com.tellalio.android.argus.workoutplan;

import android.content.DialogInterface;

/**
 * Holds no state and calls a static handler, so one shared instance serves every caller.
 */
final class WorkoutPlayerActivityLambda31 implements DialogInterface.OnClickListener {
  private static final WorkoutPlayerActivityLambda31 instance = new WorkoutPlayerActivityLambda31();

  private WorkoutPlayerActivityLambda31() {
  }

  public static DialogInterface.OnClickListener lambdaFactory$() {
    return instance;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    WorkoutPlayerActivity._lambda$showDialog$651(dialog, which);
  }
}
