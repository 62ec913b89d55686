/*
 * Lists the meal plans, rebuilding the rows on every onResume in an order rotated to start at the
 * index argument. The recommended plan uses its own string. Tapping a row saves that plan as
 * selected and then sends a local "SELECTED_MEAL_EVENT" broadcast carrying its id. The test button
 * starts MealPlanTestActivity. When the overlay argument is true, the hint dialog opens and the
 * seen flag is stored, which is what isFirstVisit reads.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalio.android.SchedulersHelper;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.mealplans.activity.MealPlanTestActivity;
import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanData;
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The meal plans, the recommended one marked, starting at the plan of the index; a tap chooses a
 * plan and tells its host (the "SELECTED_MEAL_EVENT" broadcast). The test that finds a plan is a
 * tap away, and the hints show over it when asked (on the first visit).
 */
public class MealPlansFragment extends Fragment {

    private static final String ARG_INDEX = "index";
    private static final String ARG_OVERLAY = "overlay";
    private static final String PREFERENCES = "MealPlans";
    /**
     * Written when the overlay is shown; until then isFirstVisit returns true.
     */
    private static final String KEY_OVERLAY_SEEN = "overlaySeen";
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public static Fragment newInstance() {
        // Starts at the first plan with no overlay.
        return newInstance(0);
    }

    public static Fragment newInstance(int planIndex) {
        return newInstance(planIndex, false);
    }

    public static Fragment newInstance(int planIndex, boolean showOverlay) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_INDEX, planIndex);
        arguments.putBoolean(ARG_OVERLAY, showOverlay);
        MealPlansFragment fragment = new MealPlansFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Whether the hints are still to be shown: on the first visit to the meal plans.
     */
    public static boolean isFirstVisit(Context context) {
        // The flag defaults to false, so this returns true until the overlay has been shown once.
        return !context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY_OVERLAY_SEEN, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meal_plans, container, false);
        view.findViewById(R.id.meal_plans_test).setOnClickListener(v -> MealPlanTestActivity.start(getActivity()));
        if (getArguments().getBoolean(ARG_OVERLAY)) {
            new InsightOverlayDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen).show();
            // The flag is stored as soon as the dialog shows, not when it is dismissed.
            getActivity().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(KEY_OVERLAY_SEEN, true).apply();
        }
        return view;
    }

    /**
     * Lists the plans again, so that a plan suggested by the test meanwhile shows as recommended.
     */
    @Override
    public void onResume() {
        super.onResume();
        mDisposables.add(MealPlansServiceImpl.getInstance(getActivity()).getMealPlans().subscribe(plans -> {
            LinearLayout list = getView().findViewById(R.id.meal_plans_list);
            // Each resume reloads the list, so clearing first keeps rows from piling up.
            list.removeAllViews();
            // Clamps the start index to the last plan. Example: index 5 with 3 plans gives 2. With
            // no plans the result is -1, but the loop below then never runs.
            int first = Math.min(getArguments().getInt(ARG_INDEX), plans.size() - 1);
            for (int i = 0; i < plans.size(); i++) {
                // The modulo wraps the rotation. Example: start 2 with 3 plans lists plans 2, 0,
                // 1.
                MealPlan plan = (MealPlan) plans.get((first + i) % plans.size());
                TextView row = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, list, false);
                // Both strings get the same name and calorie arguments; only the recommended flag
                // picks which one.
                row.setText(getString(plan.recommended ? R.string.meal_plan_recommended : R.string.meal_plan_row, plan.name, plan.calories));
                row.setOnClickListener(v -> choose(plan));
                list.addView(row);
            }
        }));
    }

    private void choose(MealPlanData plan) {
        // The broadcast goes out only after the selection has been saved.
        mDisposables.add(MealPlansServiceImpl.getInstance(getActivity()).setSelectedMealPlan(plan.getId())
                .compose(SchedulersHelper.ioCompletable()).subscribe(() -> LocalBroadcastManager.getInstance(getActivity())
                        .sendBroadcast(new Intent("SELECTED_MEAL_EVENT").putExtra("MEAL_PLAN_ID", plan.getId()))));
    }

    @Override
    public void onDestroyView() {
        mDisposables.clear();
        super.onDestroyView();
    }
}
