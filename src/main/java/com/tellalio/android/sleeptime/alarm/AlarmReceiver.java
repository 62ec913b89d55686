/*
 * Handles an alarm broadcast by first starting SleepTimeService with a force action in its
 * "ActionType" extra, then bringing NightActivity to the front.
 */
package com.tellalio.android.sleeptime.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tellalio.android.sleeptime.NightActivity;
import com.tellalio.android.sleeptime.service.SleepTimeService;

/**
 * Sleep Time receiver for opening sleep time activity
 */
public class AlarmReceiver extends BroadcastReceiver {

  public static final int REQUEST_CODE = 54325430;


  @Override
  public void onReceive(Context context, Intent intent) {
    // Force sleep time service to wake up
    Intent sleepTimeServiceIntent = new Intent(context, SleepTimeService.class);
    sleepTimeServiceIntent.putExtra("ActionType", "com.tellalio.android.sleeptime.paid.sensor.SLEEP_TIME_FORCE");
    context.startService(sleepTimeServiceIntent);

    // Start sleep time activity
    Intent sleepTime = new Intent(context, NightActivity.class);
    // NEW_TASK lets an activity start from a receiver's context; CLEAR_TOP with SINGLE_TOP reuses
    // a running NightActivity and clears activities above it instead of stacking a new copy.
    sleepTime.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_SINGLE_TOP |
            Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(sleepTime);
  }
}
