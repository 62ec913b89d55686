package com.tellalio.android.argus.main_menu;

import android.content.Context;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;

/**
 * Which paid features the signed-in user gets: premium users see no ads and may pick any time
 * span.
 */
public final class PaidFeaturesPolicyProvider {

    private final boolean mPremium;

    private PaidFeaturesPolicyProvider(boolean premium) {
        mPremium = premium;
    }

    public static PaidFeaturesPolicyProvider from(Context context) {
        return new PaidFeaturesPolicyProvider(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
    }

    public boolean shouldShowAds() {
        return !mPremium;
    }

    public boolean shouldUnlockTimeSpans() {
        return mPremium;
    }
}
