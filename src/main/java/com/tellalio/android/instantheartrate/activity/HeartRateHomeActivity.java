/*
 * Builds the home screen from two fragments, the articles strip and the meal plans, adding them
 * only on a fresh start and finding the articles strip again by its container either way. A
 * PaymentManager lives from onCreate to onDestroy, receives activity results and is handed to the
 * home view group's notice. The premium watcher is registered only between onResume and onPause,
 * so the articles strip hears of status changes only while the screen is in front.
 */
package com.tellalio.android.instantheartrate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.ads.PaymentManager;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.mealplans.fragment.MealPlansCompositeFragment;
import com.tellalio.android.argus.mealplans.fragment.MealPlansFragment;
import com.tellalio.android.instantheartrate.blog.BlogFragment;
import com.tellalio.android.instantheartrate.view.MainViewGroupNew;

/**
 * The heart-rate home with its articles strip, which hears of premium changes while shown, and
 * the meal plans and recipes below.
 */
public class HeartRateHomeActivity extends AppCompatActivity {

    private PaymentManager mPaymentManager;
    private BlogFragment mArticles;
    /** Hands the articles strip each known premium status. */
    private final PremiumStatusHandler.PremiumWatcher mPremiumWatcher = (observable, status) -> {
        if (status != null) {
            mArticles.update(observable, status);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.home_title);
        setContentView(R.layout.activity_heart_rate_home);
        // On recreation the fragment manager restores both fragments, so adding them again would
        // duplicate them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.heart_rate_home_articles, BlogFragment.newInstance())
                    .add(R.id.heart_rate_home_meal_plans, MealPlansCompositeFragment.newInstance(MealPlansFragment.isFirstVisit(this))).commitNow();
        }
        mArticles = (BlogFragment) getSupportFragmentManager().findFragmentById(R.id.heart_rate_home_articles);
        mPaymentManager = new PaymentManager(this);
        // Initialised before showNotice receives it.
        mPaymentManager.init();
        ((MainViewGroupNew) findViewById(R.id.heart_rate_home)).showNotice(mPaymentManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PremiumStatusHandler.addPremiumObserver(mPremiumWatcher);
    }

    @Override
    protected void onPause() {
        // Removed in the matching callback to onResume's add, so no updates reach the strip while
        // paused.
        PremiumStatusHandler.removePremiumObserver(mPremiumWatcher);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of flows started by the payment manager are passed on to it.
        mPaymentManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Released before super so it is let go while the activity still exists.
        mPaymentManager.release();
        super.onDestroy();
    }
}
