/*
 * Wraps an AdMob AdView with a close button. Tapping close opens the premium purchase screen and
 * logs an analytics event chosen by the hosting screen. loadAd sends a request built for the user
 * unless one is already loading. The pause, resume and release hooks are empty.
 */
package com.tellalio.android.argus.ads;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.details.HeartRateResolverActivity;
import com.tellalio.android.argus.check_ins.details.SleepTimeResolverActivity;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.premium.AssetManager;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.AdUtils;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;

public class AdmobBanner extends FrameLayout implements Pausable {


    @BindView(R.id.ad_view_banner)
    protected AdView adView;

    @BindView(R.id.ad_view_banner_close)
    protected View closeButton;


    private AppEventsLogger eventLogger;

    public AdmobBanner(Context context) {
        super(context);
        init();
    }

    public AdmobBanner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdmobBanner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AdmobBanner(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

        // Inflated unattached and added explicitly; ButterKnife.bind must follow addView so adView
        // and closeButton resolve.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_admob_banner, this, false);
        addView(rootView);

        ButterKnife.bind(this);

        eventLogger = AppEventsLogger.newLogger(getContext());

        closeButton.setOnClickListener(v -> onCloseClicked(v));
    }

    void onCloseClicked(View v) {
        // The same view Context is used both to open the purchase screen and to choose which event
        // to log.
        PremiumPurchaseActivity.start(getContext());
        AdmobBanner.this.callEventLogged(getContext());

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    public void loadAd(UserProfile userProfile) {
        // While a request is loading, a call with a new profile sends nothing, so that profile's
        // targeting waits for a later call.
        if (!adView.isLoading()) {
            adView.loadAd(AdUtils.buildAdRequestForCurrentUser(userProfile));
        }

    }

    public void release() {

    }

    /**
     * Chooses the event from the Context's concrete type. In MainActivity, ViewPager item 0 logs
     * the monitor event and item 1 the insights event. Other items, a null ViewPager, or any other
     * Context log nothing.
     */
    private void callEventLogged(Context mContext) {
        if (mContext instanceof MainActivity) {
            if (((MainActivity) mContext).viewPager != null) {

                // Both operands are fixed, differing strings, so this test is false and only the
                // heart-rate branch below runs.
                if ("com.tellalio.android.sleeptime.paid".equalsIgnoreCase("com.tellalio.android.sleeptime")) {
                    if (((MainActivity) mContext).viewPager.getCurrentItem() == 0) {
                        AssetManager.logEvent(mContext, "", "Sleep Monitor-AD Event", "");
                    } else if (((MainActivity) mContext).viewPager.getCurrentItem() == 1) {
                        AssetManager.logEvent(mContext, "", "Sleep Insights-AD Event", "");
                    }
                } else {
                    if (((MainActivity) mContext).viewPager.getCurrentItem() == 0) {
                        AssetManager.logEvent(mContext, "true", "Heart Rate-Monitor-Ad-Event", "Heart Rate Monitor");
                    } else if (((MainActivity) mContext).viewPager.getCurrentItem() == 1) {
                        AssetManager.logEvent(mContext, "true", "Heart Rate-Insights-Ad-Event", "Insight Screen");
                    }
                }
            }
        } else if (mContext instanceof HeartRateResolverActivity) {
            // Heart-rate resolver screens log one fixed monitor event regardless of page.
            AssetManager.logEvent(mContext, "true", "Heart Rate Monitor-AD Event", "Heart Rate Monitor");

        } else if (mContext instanceof SleepTimeResolverActivity) {

            // Sleep-time resolver screens log one fixed alarm-screen event.
            AssetManager.logEvent(mContext, "", "Sleep Alarm Screen - Ad Event", "");

        }

    }


}
