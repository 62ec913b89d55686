/*
 * Checks that a started sleep-time night survives the service being killed and recreated with no
 * Intent, but not a stop. The test starts a night through an Intent, lets AppHost settle, then
 * calls restart(), which reads the state back from a new service instance. After a stop, the same
 * restart finds an idle service with no parameters.
 */
package com.tellalio.android.sleeptime.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SleepTimeServiceTest {

    /**
     * The system kills the service and starts a new one with no Intent, as START_STICKY asks.
     */
    private static ISleepTimeService restart() {
        SleepTimeService service = Robolectric.buildService(SleepTimeService.class).create().get();
        // Flags 0 carry neither START_FLAG_REDELIVERY nor START_FLAG_RETRY, as for a sticky
        // service the system recreates; start id 1 is the first start of this new instance.
        service.onStartCommand(null, 0, 1);
        AppHost.settle();
        // The binder is read only after settle, so it shows the state the restart restored.
        return service.onBind(null);
    }

    @Test
    public void resumesTheNightAfterARestartButNotAfterAStop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppHost.runningService(SleepTimeService.class);
        CheckIn checkIn = CheckIn.create("sleepreport", null);
        // The night ends eight hours from now: 8 × 3,600,000 ms = 28,800,000 ms past the current
        // time.
        context.startService(new Intent(context, SleepTimeService.class)
                .putExtra(SleepTimeService.ACTION_PARAMETER_ACTION_TYPE, SleepTimeService.ACTION_START_SLEEP_TIME)
                .putExtra(SleepTimeService.ACTION_PARAMETER_SLEEP_TIME_PARAMETERS,
                        new SleepTimeParameters(checkIn, System.currentTimeMillis() + 8 * 3600000L, new UserProfile())));
        AppHost.settle();

        ISleepTimeService restarted = restart();
        assertEquals(SleepTimeService.State.LAUNCHED, restarted.getStateEnum());
        assertEquals(checkIn.getRemoteId(), restarted.getParameters().getCheckIn().getRemoteId());
        // Exactly one restart() ran before this check, so the count is 1; calling restart twice
        // here would make it 2.
        assertEquals(Integer.valueOf(1), restarted.getParameters().getCheckIn().getPropertyAsInteger("restarts_count"));

        context.startService(new Intent(context, SleepTimeService.class)
                .putExtra(SleepTimeService.ACTION_PARAMETER_ACTION_TYPE, SleepTimeService.ACTION_STOP_SLEEP_TIME));
        AppHost.settle();
        // The stop Intent must clear what a restart resumes from; if it didn't, this restart would
        // come back LAUNCHED with the old parameters.
        ISleepTimeService afterStop = restart();
        assertEquals(SleepTimeService.State.IDLE, afterStop.getStateEnum());
        assertNull(afterStop.getParameters());
    }
}
