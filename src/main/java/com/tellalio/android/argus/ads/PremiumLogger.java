/*
 * Logs one ad event through AssetManager.logEvent and picks its name from the kind of screen
 * passed in. For MainActivity it also uses the current page of its viewPager. Only pages 0 and 1
 * log; other pages, a null viewPager and other context types log nothing.
 */
package com.tellalio.android.argus.ads;

import android.content.Context;

import com.tellalio.android.argus.check_ins.details.HeartRateResolverActivity;
import com.tellalio.android.argus.check_ins.details.SleepTimeResolverActivity;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.premium.AssetManager;

public class PremiumLogger {

    public void logEvent(Context currentActivity) {
        if (currentActivity instanceof MainActivity) {
            if (((MainActivity) currentActivity).viewPager != null) {
                // The two fixed strings differ, so this test is false and the in-house branch
                // below is the one taken.
                if ("com.tellalio.android.sleeptime.paid".equalsIgnoreCase("com.tellalio.android.sleeptime")) {// In app purchase Ad event
                    if (((MainActivity) currentActivity).viewPager.getCurrentItem() == 0) {
                        AssetManager.logEvent(currentActivity, "", "Sleep Monitor-AD Event", "");
                    } else if (((MainActivity) currentActivity).viewPager.getCurrentItem() == 1) {
                        AssetManager.logEvent(currentActivity, "", "Sleep Insights-AD Event", "");
                    }
                } else {  //In house Ad-Event
                    if (((MainActivity) currentActivity).viewPager.getCurrentItem() == 0) {
                        AssetManager.logEvent(currentActivity, "true", "Heart Rate-Monitor-Ad-Event", "Heart Rate Monitor");
                    } else if (((MainActivity) currentActivity).viewPager.getCurrentItem() == 1) {
                        AssetManager.logEvent(currentActivity, "true", "Heart Rate-Insights-Ad-Event", "Insight Screen");
                    }
                }
            }
        } else if (currentActivity instanceof HeartRateResolverActivity) {
            // Outside MainActivity, the activity type alone chooses the event.
            AssetManager.logEvent(currentActivity, "true", "Heart Rate Monitor-AD Event", "Heart Rate Monitor");
        } else if (currentActivity instanceof SleepTimeResolverActivity) {
            AssetManager.logEvent(currentActivity, "", "Sleep Alarm Screen - Ad Event", "");
        }
    }
}
