/*
 * Packages a deferred call to startSetTimer as a Runnable. lambdaFactory$ binds an activity and a
 * list, and each run passes that same list again.
 */
package com.tellalio.android.argus.workoutplan;

import java.util.ArrayList;

/**
 * Passes the list bound at creation to the activity's startSetTimer each time it runs.
 */
final class SetTimerRunnable implements Runnable {
  private final WorkoutPlayerActivity activity;
  private final ArrayList list;

  private SetTimerRunnable(WorkoutPlayerActivity activity, ArrayList list) {
    this.activity = activity;
    // Only the reference is stored, so run passes whatever the list holds at that moment, not a
    // snapshot taken at creation.
    this.list = list;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity, ArrayList list) {
    return new SetTimerRunnable(activity, list);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity, ArrayList list) {
    return new SetTimerRunnable(activity, list);
  }

  @Override
  public void run() {
    activity.startSetTimer(list);
  }
}
