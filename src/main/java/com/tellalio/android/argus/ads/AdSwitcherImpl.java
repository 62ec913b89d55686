/*
 * Ad view holding two banners, in-house and AdMob, inflated from one layout and shown one per
 * page. loadAd starts the AdMob request and hands the listener to the in-house banner. cleanup
 * releases the AdMob banner and pauses the in-house one. Its own pause, resume and premium hooks
 * are empty.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;

public class AdSwitcherImpl extends FrameLayout implements AdSwitcher,Pausable {

    @BindView(R.id.inhouse_banner)
    protected InhouseAdBanner inhouseAdBanner;
    @BindView(R.id.admob_banner)
    protected AdmobBanner admobBanner;

    public AdSwitcherImpl(@NonNull Context context) {
        super(context);
        init();
    }

    public AdSwitcherImpl(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdSwitcherImpl(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AdSwitcherImpl(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The root is inflated unattached and added explicitly; ButterKnife.bind must follow
        // addView, or the bound banners are not found.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_ad_switcher, this, false);
        addView(root);
        ButterKnife.bind(this);
    }

    @Override
    public void onPageChanged(int page) {


        // Page 0 shows only the in-house banner, page 1 only AdMob, and any other page hides both.
        // INVISIBLE still keeps their layout space.
        inhouseAdBanner.setVisibility(page == 0 ? VISIBLE : INVISIBLE);
        admobBanner.setVisibility(page == 1 ? VISIBLE : INVISIBLE);

        // Page 0 resumes in-house and pauses AdMob; page 1 does the reverse. Page 2 resumes and
        // then pauses AdMob. Page -1 does the same but never pauses the in-house banner.
        Pausable resumeItem = page == 0 ? inhouseAdBanner : admobBanner;
        Pausable pauseItem = page == 1 ? inhouseAdBanner : admobBanner;

        // Resume runs before pause; a page past 1 shows neither, so the in-house banner pauses too.
        resumeItem.onResume();
        pauseItem.onPause();
        if (page > 1) {
            inhouseAdBanner.onPause();
        }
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
        admobBanner.release();
        inhouseAdBanner.onPause();
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public void loadAd(UserProfile userProfile, AdsListener listener) {
        // AdmobBanner skips its request when one is already loading.
        admobBanner.loadAd(userProfile);
        inhouseAdBanner.initializeBannerData(userProfile, listener);
    }
}
