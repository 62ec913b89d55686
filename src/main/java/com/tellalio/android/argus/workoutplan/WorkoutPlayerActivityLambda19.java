package com.tellalio.android.argus.workoutplan;

import java.util.ArrayList;

/**
 * Passes the list bound at creation to the activity's _lambda$timeObserver$635 each time it runs.
 */
final class WorkoutPlayerActivityLambda19 implements Runnable {
  private final WorkoutPlayerActivity activity;
  private final ArrayList list;

  /**
   * The list is kept by reference, so edits made before run() are seen.
   */
  private WorkoutPlayerActivityLambda19(WorkoutPlayerActivity activity, ArrayList list) {
    this.activity = activity;
    this.list = list;
  }

  private static Runnable get$Lambda(WorkoutPlayerActivity activity, ArrayList list) {
    return new WorkoutPlayerActivityLambda19(activity, list);
  }

  public static Runnable lambdaFactory$(WorkoutPlayerActivity activity, ArrayList list) {
    return new WorkoutPlayerActivityLambda19(activity, list);
  }

  @Override
  public void run() {
    activity._lambda$timeObserver$635(list);
  }
}
