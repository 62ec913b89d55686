/*
 * Hosts a two-tab screen. One tab shows meal plans and the other shows recipes, each in its own
 * child-fragment container. The meal-plan tab shows the plan list while mealPlanId is empty, and a
 * plan's detail fragment once an id is known. That id comes from the user profile (onRetrieved) or
 * from a local "SELECTED_MEAL_EVENT" broadcast. Both routes end in setuCurrentFragment. Two static
 * flags record whether the list and recipe children have been placed, so they are added once per
 * view. onDestroyView and onRetrieved clear the flags again.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.mealplans.activity.MealPlansRecipeActivity;
import com.tellalio.android.argus.mealplans.details.MealPlanDetailFragment;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

/**
 * Display meal plans
 */
public class MealPlansCompositeFragment extends Fragment implements UserProfileRetriever.UserRetrieveListener {
    /**
     * Plan index handed to MealPlansFragment when getDefaultPlanIndex does not pick 0.
     */
    private static final int IHR_DEFAULT_PLAN_INDEX = 8;
    /**
     * These flags are static, so every instance of this fragment shares them. They are cleared in
     * onDestroyView so a recreated view, whose containers start empty, places its children again.
     */
    private static boolean mealPlanfragmentCalled = false;
    private static boolean recipefragmentCalled = false;
    /**
     * Argument key under which newInstance(boolean) stores the overlay flag that onCreateView
     * reads back.
     */
    private static String SHOW_OVERLAY = "ShowOverlay";

    @BindView(R.id.mealPlansButton)
    protected TextView mealPlansButton;
    @BindView(R.id.recipesButton)
    protected TextView recipesButton;
    @BindView(R.id.recipesView)
    protected RelativeLayout recipesView;
    @BindView(R.id.mealPlansView)
    protected RelativeLayout mealPlansView;
    @BindView(R.id.recipes)
    protected CenteredCustomFontView recipes;
    @BindView(R.id.layout)
    protected LinearLayout layout;
    @BindView(R.id.activity_with_mealplan_fragment_container)
    protected FrameLayout mealPlansContainer;
    @BindView(R.id.activity_with_recipe_fragment_container)
    protected FrameLayout recipeContainer;

    /**
     * The selected plan id; empty means no plan is chosen, and the plan list is shown instead of a
     * detail page. Each profile callback or broadcast overwrites it.
     */
    private String mealPlanId;
    private boolean showOverlay = false;

    /**
     * default factory method
     *
     * @return instance
     */
    public static MealPlansCompositeFragment newInstance() {
        return new MealPlansCompositeFragment();
    }

    public static MealPlansCompositeFragment newInstance(boolean showOverlay) {
        Bundle args = new Bundle();
        args.putBoolean(SHOW_OVERLAY, showOverlay);
        MealPlansCompositeFragment mealPlansCompositeFragment = new MealPlansCompositeFragment();
        mealPlansCompositeFragment.setArguments(args);
        return mealPlansCompositeFragment;
    }

    // Our handler for received Intents. This will be called whenever an Intent
// with an action named "SELECTED_MEAL_EVENT" is broadcasted.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // An intent without the extra gives a null id, which sends setuCurrentFragment
                // down the list branch.
                mealPlanId = intent.getStringExtra("MEAL_PLAN_ID");
                setuCurrentFragment(mealPlanId);
            }

        }
    };

    private void setuCurrentFragment(String mealPlanId) {
        // Empty id: the list fragment is placed only if the flag is clear, so repeated calls keep
        // the existing list. Non-empty id, e.g. "42": a new detail fragment replaces the container
        // each time, and the flag is cleared so a later return to an empty id rebuilds the list.
        if (TextUtils.isEmpty(mealPlanId)) {
            if (!mealPlanfragmentCalled) {
                mealPlanfragmentCalled = true;
                if (showOverlay)
                    showFragment(MealPlansFragment.newInstance(getDefaultPlanIndex(), showOverlay), R.id.activity_with_mealplan_fragment_container);
                else
                    showFragment(MealPlansFragment.newInstance(getDefaultPlanIndex()), R.id.activity_with_mealplan_fragment_container);
            }
            // The tab bar (layout) and the recipes icon swap visibility: the tab bar is visible
            // only on the list, and the icon only on a plan's detail page.
            layout.setVisibility(View.VISIBLE);
            recipes.setVisibility(View.GONE);
        } else {
            mealPlanfragmentCalled = false;
            showFragment(MealPlanDetailFragment.newInstance(mealPlanId, true), R.id.activity_with_mealplan_fragment_container);
            layout.setVisibility(View.GONE);
            recipes.setVisibility(View.VISIBLE);
            recipes.setText(ArgusIconMap.getInstance().get("knowledge_base"));
            recipes.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        // Both branches end with the meal-plan container in front, so this method also switches
        // back from the recipes tab.
        mealPlansContainer.setVisibility(View.VISIBLE);
        recipeContainer.setVisibility(View.GONE);
    }

    private int getDefaultPlanIndex() {
        // For CalorieMama use the plan with index 0
        return isCalorieMama() ? 0 : IHR_DEFAULT_PLAN_INDEX;
    }

    private boolean isCalorieMama() {
        final String calorieMamaApp = "calories";
        final String packageName = "com.tellalio.android.sleeptime.paid";
        return packageName.equals(calorieMamaApp);
    }

    private void showFragment(Fragment mealPlansFragment, int id) {
        // replace removes whatever child was in that container. commitNowAllowingStateLoss runs
        // the change at once, so the child is in place before the visibility changes that follow.
        // It also doesn't fail when the state has already been saved.
        getChildFragmentManager().beginTransaction().replace(id, mealPlansFragment).commitNowAllowingStateLoss();
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Ensure we set user visible hint to nested fragments after they have been injected into the hierarchy.
        new Handler().post(() -> {
            if (childFragment.getView() != null) {
                childFragment.setUserVisibleHint(true);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meal_plans_composite, container, false);
        // Reading the flag here, before onViewCreated starts the profile lookup, means
        // setuCurrentFragment always sees it. It falls back to false for instances made with
        // newInstance().
        showOverlay = getArguments() != null ? getArguments().getBoolean(SHOW_OVERLAY) : false;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before the receiver is registered and the profile requested, since
        // both lead to setuCurrentFragment, which touches the bound views.
        ButterKnife.bind(this, getView());
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("SELECTED_MEAL_EVENT"));
        retrieveProfile();
        // Styles the meal-plan tab as selected at start-up, matching the container that
        // setuCurrentFragment brings to the front.
        mealPlansSelected();
        mealPlansButton.setOnClickListener(v -> {
            // Restyling happens only on a real tab change, but the content is refreshed on every
            // tap. That re-shows the meal-plan container when coming back from recipes.
            if (!mealPlansButton.isSelected()) {
                mealPlansSelected();
            }
            setuCurrentFragment(mealPlanId);
        });
        recipesButton.setOnClickListener(v -> {
            if (!recipesButton.isSelected()) {
                mealPlansButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                recipesButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));
                recipesButton.setSelected(true);
                recipesView.setBackgroundResource(R.drawable.extra_rounded_premium_btn);
                Globals.changeDrawableBackground(recipesView, getActivity(), R.color.white);
                mealPlansView.setBackgroundResource(0);
                mealPlansView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                mealPlansButton.setBackgroundResource(0);
                mealPlansButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                mealPlansButton.setSelected(false);
            }
            // The recipes child is added on the first tap only; later taps just swap which
            // container is visible.
            if (!recipefragmentCalled) {
                recipefragmentCalled = true;
                showFragment(RecipesFragment.newInstance(true), R.id.activity_with_recipe_fragment_container);
            }
            mealPlansContainer.setVisibility(View.GONE);
            recipeContainer.setVisibility(View.VISIBLE);
        });
        recipes.setOnClickListener(v -> MealPlansRecipeActivity.start(getActivity()));
    }

    private void mealPlansSelected() {
        mealPlansButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color));
        recipesButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        mealPlansView.setBackgroundResource(R.drawable.extra_rounded_premium_btn);
        Globals.changeDrawableBackground(mealPlansView, getActivity(), R.color.white);
        mealPlansButton.setSelected(true);
        // The unselected tab loses both its drawable and its colour, so only the selected tab
        // keeps the rounded white background.
        recipesView.setBackgroundResource(0);// remove background drawable from View.
        recipesView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
        recipesButton.setBackgroundResource(0);
        recipesButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
        recipesButton.setSelected(false);
    }

    private void retrieveProfile() {
        UserProfileRetriever userProfileRetriever = new UserProfileRetriever();
        userProfileRetriever.setRetrieveListener(this);
        userProfileRetriever.retrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recipefragmentCalled = false;
        mealPlanfragmentCalled = false;
        // Pairs with the registration in onViewCreated, so broadcasts stop reaching this fragment
        // once its views are gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onRetrieved(UserProfile userProfile) {
        mealPlanId = userProfile.selectedMealPlan;
        // Both flags are cleared so the profile's plan choice rebuilds the children, even if they
        // were placed before.
        mealPlanfragmentCalled = false;
        recipefragmentCalled = false;
        // The UI update is skipped when the fragment is no longer attached, since
        // setuCurrentFragment needs getActivity for colours and the child fragment manager.
        if (getActivity() != null && isAdded()) {
            setuCurrentFragment(mealPlanId);
        }
    }
}
