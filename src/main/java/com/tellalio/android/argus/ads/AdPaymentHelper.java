/*
 * Connects an activity's ad container with purchases and event logging. initialize starts
 * PaymentManager and sets up ads. onUserUpdated waits for AZB to sync app settings, then updateAds
 * rebuilds and loads ads with a listener. That listener sends purchase requests to PaymentManager,
 * events to the Facebook logger and premium events to PremiumLogger. Pause, resume, page and
 * result calls are forwarded to the container or PaymentManager, and onDestroy releases both.
 */
package com.tellalio.android.argus.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.ContextUtils;
import com.facebook.appevents.AppEventsLogger;

public class AdPaymentHelper {

    private final AppEventsLogger mEventsLogger;
    private final PremiumLogger premiumLogger;
    private final AdsContainer adsContainer;
    private final PaymentManager paymentManager;
    private Activity activity;

    public AdPaymentHelper(AdsContainer adsContainer, Activity activity) {
        this.adsContainer = adsContainer;
        this.activity = activity;
        paymentManager = new PaymentManager(activity);
        mEventsLogger = AppEventsLogger.newLogger(activity);
        premiumLogger = new PremiumLogger();
    }

    public void initialize() {
        paymentManager.init();
        adsContainer.setupAds();
    }

    public void onUserUpdated(UserProfile userProfile) {
        onUserUpdated(userProfile, null);
    }

    public void onUserUpdated(UserProfile userProfile, @Nullable Runnable onPhoneLoading) {
        // updateAds runs as the sync callback, possibly later than this call, which is why it
        // re-checks the activity.
        AZB.syncAppSettingsIfNeeded(() -> { updateAds(userProfile, onPhoneLoading);});
    }

    final void updateAds(UserProfile userProfile, @Nullable Runnable onPhoneLoading) {

        // Skips all work once the activity is gone or finishing, because the deferred callback can
        // arrive after that.
        if (!ContextUtils.isGoneOrFinishing(activity)) {
            // Rebuilding the provider first applies the current ad policy before the load.
            adsContainer.setupAds();
            adsContainer.loadAd(userProfile, new AdsListener() {
                @Override
                public void purchaseProduct(String productId) {
                    paymentManager.purchaseProduct(productId);
                }

                @Override
                public void logEvent(String eventName, Bundle parameters) {
                    mEventsLogger.logEvent(eventName, parameters);
                }

                @Override
                public void logPremiumEvent() {
                    // Reads the activity field when the event fires rather than when the ad loads.
                    premiumLogger.logEvent(AdPaymentHelper.this.activity);
                }

            });
            // The optional callback runs only when the load path ran, right after loadAd was
            // called.
            if (onPhoneLoading != null) {
                onPhoneLoading.run();
            }
        }
    }

    public void onDestroy() {
        // Drops the reference so the helper no longer holds the activity after destroy.
        this.activity = null;
        adsContainer.release();
        paymentManager.release();
    }

    public void changePage(int position) {
        adsContainer.changePage(position);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        paymentManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onPause() {
        adsContainer.pause();
    }

    public void onResume() {
        adsContainer.resume();
    }
}
