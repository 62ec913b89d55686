/*
 * Shows a paged set of in-house banners inside this FrameLayout and, when the banner configuration
 * asks for it, moves forward one page per tick of a Handler. The configuration map from
 * AZB.getMonitorBannerSet() is read lazily, on the first initializeBannerData call. That call
 * copies the map's "banners" list into a new AdsAdapter and starts the timer. The timer task posts
 * itself again after each page change, so rotation runs until stopRotatingBanner clears the
 * handler. onPause and onResume stop and restart it around the host activity's lifecycle.
 */
package com.tellalio.android.argus.ads;

import android.content.Context;
import android.os.Handler;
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
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.main_menu.AdsAdapter;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.viewpagerindicator.CirclePageIndicator;
import com.tellalio.android.instantheartrate.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * View that provides an In-house Ad banner. Its banners can be rotated
 * at a given interval.
 */
public class InhouseAdBanner extends FrameLayout implements Pausable {

    /**
     * Filled by ButterKnife.bind in init from the inflated layout; both bound views are read only
     * after construction.
     */
    @BindView(R.id.inhouse_ad_pager)
    protected CustomViewPager pager;
    @BindView(R.id.inhouse_ad_page_indicator)
    protected CirclePageIndicator pageIndicator;

    private Handler timerHander;
    private AdsAdapter adapter;

    /**
     * Stays null until a configuration containing "banners" is loaded; while null,
     * initializeBannerData builds no adapter and starts no rotation.
     */
    private ArrayList<HashMap<String, Object>> bannerData = null;
    /**
     * Read from "rotationRule": -1 when that key is absent, and 0 before any configuration is
     * loaded. Only the value 2 turns on rotation.
     */
    private int rotationalRule;
    private int randomize;
    /**
     * Seconds between page changes, read only when rotationalRule is 2; otherwise it stays 0.
     */
    private int rotationPeriod;
    /**
     * Cached configuration; once non-null, later initializeBannerData calls reuse it and do not
     * reload.
     */
    private HashMap<String, Object> bannerSet;

    /**
     * Each run advances one page with wraparound, e.g. with 3 pages item 2 becomes (2 + 1) % 3 =
     * 0, and then schedules the next run.
     */
    private Runnable switchAdTask = new Runnable() {
        @Override
        public void run() {
            if (pager != null) {
                int newPos = pager.getCurrentItem();
                if (pager.getAdapter() != null) {
                    newPos = (newPos + 1) % pager.getAdapter().getCount();
                }
                pager.setCurrentItem(newPos);
            }
            // Posting again from inside run keeps rotation going; startRotatingBanner removes any
            // pending post first, so ticks never pile up.
            startRotatingBanner(this);
        }
    };

    public InhouseAdBanner(@NonNull Context context) {
        super(context);
        init();
    }

    public InhouseAdBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InhouseAdBanner(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = 21)
    public InhouseAdBanner(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflated with attachToRoot false and then added explicitly with addView, so the layout
        // root becomes a child of this FrameLayout.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_inhouse_banner, this, false);
        addView(rootView);
        // Must come after inflation, because the bound ids are looked up under rootView.
        ButterKnife.bind(this, rootView);
        // The Handler attaches to the Looper of the thread running the constructor, and
        // switchAdTask runs on that thread.
        timerHander = new Handler();
    }

    /**
     * Call when activity is on {@link android.app.Activity#onPause()}.
     */
    @Override
    public void onPause() {
        stopRotatingBanner();
    }

    /**
     * Call when activity is on {@link android.app.Activity#onResume()}.
     */
    @Override
    public void onResume() {
        // Before initializeBannerData has loaded a configuration, rotationalRule is 0, so this
        // posts nothing.
        startRotatingBanner(switchAdTask);
    }

    /**
     * @param user          current user
     * @param adsListener   listener for banner callbacks.
     */
    public void initializeBannerData(UserProfile user, AdsListener adsListener) {
        if (bannerSet == null) {
            loadBannerData();
        }

        // The cast is unchecked, so a "banners" value that is not a list of maps fails only where
        // it is used.
        if (bannerSet != null && bannerSet.containsKey("banners"))
            bannerData = (ArrayList<HashMap<String, Object>>)bannerSet.get("banners");

        // The adapter gets its own ArrayList, so changes to that list leave the one held in
        // bannerSet untouched; the maps inside are shared.
        ArrayList<HashMap<String, Object>> userSpecificBannerData =
                bannerData == null ? null : new ArrayList<HashMap<String, Object>>(bannerData);
        if (userSpecificBannerData != null) {

            adapter = new AdsAdapter(getContext(), userSpecificBannerData, user, adsListener, randomize, rotationalRule);
            pager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            pager.disableScroll(true);

            // Restarts the timer on each call, so calling this method again resets the countdown.
            startRotatingBanner(switchAdTask);
        }
    }

    private void startRotatingBanner(Runnable switchAdTask) {
        // Clearing first keeps at most one tick pending.
        stopRotatingBanner();
        // Only rotation rule 2 schedules ticks, and only with banners to rotate. The period is in
        // seconds, so 5 becomes 5000 ms. A missing period stays 0 and posts with no delay.
        if (rotationalRule == 2 && (adapter == null || adapter.getCount() > 0)) {
            timerHander.postDelayed(switchAdTask, rotationPeriod * 1000);
        }
    }

    private void stopRotatingBanner() {
        // Passing null removes every pending callback and message on this handler, not only
        // switchAdTask.
        timerHander.removeCallbacksAndMessages(null);
    }

    private void loadBannerData() {
        bannerSet = AZB.getMonitorBannerSet();
        if (bannerSet != null) {
            // The values are cast to Integer, so a key stored with any other type throws
            // ClassCastException here.
            randomize = bannerSet.containsKey("randomize") ? ((Integer)bannerSet.get("randomize")).intValue():0;
            rotationalRule = bannerSet.containsKey("rotationRule") ? ((Integer)bannerSet.get("rotationRule")).intValue():-1;
            if (rotationalRule == 2) {
                rotationPeriod = bannerSet.containsKey("rotationPeriod") ? ((Integer)bannerSet.get("rotationPeriod")).intValue():0;
            }
        }
    }
}
