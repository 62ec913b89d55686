/*
 * FrameLayout that hosts one AdSwitcher, chosen by the paid-features policy: AdSwitcherImpl when
 * ads should show, EmptyAdSwitcherImpl otherwise. Page changes, loads, pause/resume and release
 * are forwarded to that provider. setupAds must run before loadAd or release, because those two
 * use the provider without a null check. changePage, resume and pause do nothing when no provider
 * exists.
 */
package com.tellalio.android.argus.ads;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.main_menu.PaidFeaturesPolicyProvider;

public class AdsContainer extends FrameLayout {

    @Nullable
    private AdSwitcher currentAdProvider;


    public AdsContainer(@NonNull Context context) {
        super(context);
        initialize();
    }

    public AdsContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AdsContainer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AdsContainer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {

    }


    /**
     * Example: policy says show ads, so the old provider is cleaned up, the views are cleared and
     * a fresh AdSwitcherImpl is attached.
     */
    public void setupAds() {
        boolean showAd = PaidFeaturesPolicyProvider.from(getContext()).shouldShowAds();
        // The old provider is cleaned up and its views removed, so repeated calls leave exactly
        // one provider attached.
        if (currentAdProvider != null) currentAdProvider.cleanup();
        removeAllViews();
        if (showAd) {
            currentAdProvider = new AdSwitcherImpl(getContext());
        } else {
            currentAdProvider = new EmptyAdSwitcherImpl(getContext());
        }
        addView(currentAdProvider.asView());
    }


    public void changePage(int page) {
        if (currentAdProvider != null) currentAdProvider.onPageChanged(page);
    }


    public void loadAd(UserProfile userProfile, AdsListener listener) {
        boolean shouldShowAds = PaidFeaturesPolicyProvider.from(getContext()).shouldShowAds();
        // The policy is read again here, so if it changed since setupAds, an AdSwitcherImpl can
        // receive AdsListener.NULL instead of the caller's listener.
        AdsListener targetListener = shouldShowAds ? listener : AdsListener.NULL;

        currentAdProvider.loadAd(userProfile, targetListener);

    }

    public void release() {
        // The provider is cleaned up but stays attached and referenced; a later setupAds calls
        // cleanup on it again before replacing it.
        currentAdProvider.cleanup();
    }

    public void resume() {
        if (currentAdProvider != null) currentAdProvider.onResume();
    }

    public void pause() {
        if (currentAdProvider != null) currentAdProvider.onPause();
    }

}
