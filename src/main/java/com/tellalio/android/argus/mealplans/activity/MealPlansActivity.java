/*
 * Hosts the meal plan screens in one fragment container and chooses between a plan's detail and
 * the plan list. onCreate starts a profile lookup, passing saved state, the intent, and then the
 * logged and not-logged sources. onRetrieved then shows the selected plan's detail, or the list
 * when no plan is selected. A local "SELECTED_MEAL_EVENT" broadcast with a "MEAL_PLAN_ID" extra
 * swaps the container to that plan, or to the list when the id is empty.
 */
package com.tellalio.android.argus.mealplans.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.mealplans.details.MealPlanDetailFragment;
import com.tellalio.android.argus.mealplans.fragment.MealPlansFragment;
import com.tellalio.android.argus.settings.SettingsHelper;

public class MealPlansActivity extends BaseCommonActivity implements UserProfileRetriever.UserRetrieveListener {
    private UserProfileRetriever mUserProfileRetriever;
    private SettingsHelper mSettingsHelper;
    /**
     * An empty value means no plan is selected, which loadView turns into the list.
     */
    private String mealId = "";

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                mealId = intent.getStringExtra("MEAL_PLAN_ID");
                MealPlansActivity.this.loadView(mealId);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_plan);
        mSettingsHelper = new SettingsHelper(this);
        mUserProfileRetriever = new UserProfileRetriever(mSettingsHelper);
        mUserProfileRetriever.setRetrieveListener(this);
        mUserProfileRetriever.retrieve(UserProfileSources.from(savedInstanceState, "SubSettingsActivity:UserProfile"),
                UserProfileSources.from(getIntent(), "SubSettingsActivity:UserProfile"),
                UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
        // Registered here and unregistered in onDestroy, so selections are received for the
        // activity's whole life, not only while it is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("SELECTED_MEAL_EVENT"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        // A null or empty selection falls through to the list at page 0, with its first-visit
        // flag.
        if (userProfile.selectedMealPlan != null && userProfile.selectedMealPlan.length() > 0) {
            mealId = userProfile.selectedMealPlan;
            loadView(mealId);
        } else {
            Fragment fragment = MealPlansFragment.newInstance(0, MealPlansFragment.isFirstVisit(this));
            push(fragment);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle stateBundle)
    {
        // On API N and above, super is skipped, so nothing from the parent chain is saved into the
        // bundle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            super.onSaveInstanceState(stateBundle);
        }
    }

    private void loadView(String mealId) {
        // A broadcast or profile callback can arrive while the activity is closing, and pushing a
        // fragment then is skipped.
        if (isFinishing()) {
            return;
        }
        Fragment fragment;
        // For example, "42" opens that plan's detail with the flag true, and "" opens the list.
        if (mealId.length() > 0) {
            fragment = MealPlanDetailFragment.newInstance(mealId, true);
            push(fragment);
        } else {
            fragment = MealPlansFragment.newInstance(0, MealPlansFragment.isFirstVisit(this));
            push(fragment);
        }
    }

    private void push(Fragment fragment)
    {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.activity_with_fragment_container, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // replace keeps a single fragment in the container. Committing with state loss allows a
        // late callback or broadcast to commit even after state has been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);
        // Posting defers the check until after attach returns. Fragments that still have no view
        // by then are left alone.
        new Handler().post(() -> {
            if (fragment.getView() != null)
            {
                fragment.setUserVisibleHint(true);
            }
        });
    }
}
