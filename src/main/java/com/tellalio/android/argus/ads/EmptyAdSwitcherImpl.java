/*
 * An AdSwitcher that stays hidden: every callback does nothing, so screens can drive it like a
 * real banner without checking which kind they hold.
 */
package com.tellalio.android.argus.ads;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;

/**
 * The ad slot of users who see no ads: it takes no room and shows nothing.
 */
public class EmptyAdSwitcherImpl extends View implements AdSwitcher {

    public EmptyAdSwitcherImpl(Context context) {
        super(context);
        // GONE, unlike INVISIBLE, also frees the view's space in the layout.
        setVisibility(GONE);
    }

    @Override
    public void onPageChanged(int page) {
    }

    @Override
    public void loadAd(UserProfile userProfile, AdsListener listener) {
    }

    @Override
    public void onPremiumStatusUpdate(@Nullable PremiumStatus premiumStatus) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void cleanup() {
    }

    @Override
    public View asView() {
        // It is a View itself, so a layout can add it directly.
        return this;
    }
}
