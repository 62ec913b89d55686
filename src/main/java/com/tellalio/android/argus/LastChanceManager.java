/*
 * Decides when to open a "last chance" premium screen for users who are not premium. It compares a
 * local app-open count in SharedPreferences with a target count read from AZB counter data.
 * updateAppOpenedCount bumps the stored count. onCreate reads the count, fetches the target on a
 * background Single and, on an exact match, starts LastChanceCounterActivity and resets the count
 * to 0. onDestroy clears the pending subscription.
 */
package com.tellalio.android.argus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tellalio.android.SchedulersHelper;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.premium.LastChanceCounterActivity;
import com.tellalio.android.argus.utils.AZB;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;

public class LastChanceManager {

    private SharedPreferences sharedPreferences;

    private static final String SHARED_PREFERENCES_NAME = "PremiumPurchaseActivity";
    private static final String APP_OPENED = "appOpened";
    private static final String ISPREMIUM = "isPremium";
    private CompositeDisposable compositeDisposable = new CompositeDisposable();


    public LastChanceManager(Context context){
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
    public void onCreate(Context context) {
        boolean isPremium = PremiumStatus.isPremium(UserProfile.getPremiumStatus());
        if (!isPremium) {
            // The count is captured before the async work, so the comparison uses its value at
            // onCreate time even if updateAppOpenedCount runs meanwhile.
            final int appOpenedCount =  sharedPreferences.getInt(APP_OPENED, 0);
            compositeDisposable.add(Single.fromCallable(()->getNumberOfAppOpens())
                    .compose(SchedulersHelper.computingSingle())
                    .subscribe(numberAppopens -> {
                                // Only an exact match triggers: target 5 and stored 5 shows the
                                // screen and resets to 0, while stored 6 does nothing. With no
                                // counter data the target is 0, which matches a count still at 0.
                                if (numberAppopens == appOpenedCount) {
                                    // The flag is always false here, because this branch runs only
                                    // when isPremium is false.
                                    showLastChanceScreen(context, isPremium);
                                    resetAppOpenedCount();
                                }
                            }
                    , throwable -> throwable.printStackTrace()));
        }
    }


    public void onDestroy() {
        // clear() disposes the pending subscription, so its callback cannot start the activity
        // after destroy, and the container stays usable for a later onCreate.
        compositeDisposable.clear();
    }

    private void showLastChanceScreen(Context context, boolean isPremium) {
        Intent intent = new Intent(context, LastChanceCounterActivity.class);
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ISPREMIUM,isPremium);
        context.startActivity(intent);
    }

    private void resetAppOpenedCount() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(APP_OPENED, 0);
        editor.apply();
    }

    public void updateAppOpenedCount() {
        int value = sharedPreferences.getInt(APP_OPENED, 0);
        value++;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(APP_OPENED, value);
        editor.apply();
    }

    /**
     * Reads the nested map "countdown-last-chance" and then its "NumberOfOpens" entry, parsing
     * through toString so both 3 and "3" give 3. Returns 0 when the map or either key is missing.
     * Text that is not an integer throws, which in onCreate reaches the error callback.
     */
    public int getNumberOfAppOpens() {
        HashMap<String, Object> countdownMap = AZB.getLastChanceCounterData();
        if (countdownMap != null && countdownMap.containsKey("countdown-last-chance")) {
            HashMap<String, Object> countDownValue = (HashMap<String, Object>) countdownMap.get("countdown-last-chance");
            if (countDownValue.containsKey("NumberOfOpens"))
                return Integer.valueOf(countDownValue.get("NumberOfOpens").toString());
        }
        return 0;
    }

}
