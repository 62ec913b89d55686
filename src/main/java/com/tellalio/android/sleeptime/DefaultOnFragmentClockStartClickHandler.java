package com.tellalio.android.sleeptime;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.sleeptime.alarm.AlarmReceiver;
import com.tellalio.android.sleeptime.service.SleepTimeParameters;
import com.tellalio.android.sleeptime.service.SleepTimeService;

/**
 * Starts a night from the clock: the sleep time service records it with the current profile's
 * alarm settings and sets the alarm for the wake-up time, and the night screen opens. A night that
 * already runs is left as it is.
 */
public class DefaultOnFragmentClockStartClickHandler {

    /**
     * The PendingIntent that fires {@link AlarmReceiver} at the wake-up time.
     */
    public static PendingIntent getAlarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, AlarmReceiver.REQUEST_CODE, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void onFragmentClockStartClick(Context context, FragmentClock clock, long wakeUpTime, UserProfile profile) {
        CheckIn checkIn = CheckIn.create("sleepreport", null);
        checkIn.setProperty("start", checkIn.getTimeStamp());
        // the kept profile holds the alarm settings saved since the caller read its own
        UserProfile current = new UserProfileRetriever().forceRetrieve(UserProfileSources.LOGGED);
        SleepTimeParameters parameters = new SleepTimeParameters(checkIn, wakeUpTime,
                current != null ? current : profile == null ? new UserProfile() : profile);
        context.startService(new Intent(context, SleepTimeService.class)
                .putExtra(SleepTimeService.ACTION_PARAMETER_ACTION_TYPE, SleepTimeService.ACTION_START_SLEEP_TIME)
                .putExtra(SleepTimeService.ACTION_PARAMETER_SLEEP_TIME_PARAMETERS, parameters));
        context.startActivity(new Intent(context, NightActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
