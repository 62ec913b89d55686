/*
 * Contract for the ad view that AdsContainer swaps in: page changes, ad loads with a listener,
 * premium updates, pause/resume, cleanup, and exposing itself as a View to attach.
 */
package com.tellalio.android.argus.ads;

import android.support.annotation.Nullable;
import android.view.View;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;

public interface AdSwitcher {

    void onPageChanged(int page);

    void loadAd(UserProfile userProfile, AdsListener listener);

    void onPremiumStatusUpdate(@Nullable PremiumStatus premiumStatus);

    void onPause();

    void onResume();

    void cleanup();

    View asView();
}
