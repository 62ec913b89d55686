/*
 * Builds one meal plan's detail screen from two arguments: the plan id to load and whether it is
 * the chosen plan. Once the plan loads, it fills a name line and adds one text row per day, each
 * listing every meal with its recipe and ending with the day's calorie total. The change button
 * shows only for the chosen plan. It sets the selected plan to an empty id and then sends a local
 * "SELECTED_MEAL_EVENT" broadcast with an empty "MEAL_PLAN_ID". Subscriptions are cleared when the
 * view is destroyed.
 */
package com.tellalio.android.argus.mealplans.details;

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
import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Map;

/**
 * A meal plan's days, each with the recipe of each meal and the day's calories; when it is the
 * chosen plan, another can be chosen instead.
 */
public class MealPlanDetailFragment extends Fragment {

    private static final String ARG_ID = "id";
    private static final String ARG_CHOSEN = "chosen";
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public static Fragment newInstance(String mealPlanId, boolean chosen) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_ID, mealPlanId);
        arguments.putBoolean(ARG_CHOSEN, chosen);
        MealPlanDetailFragment fragment = new MealPlanDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meal_plan_detail, container, false);
        View change = view.findViewById(R.id.meal_plan_change);
        change.setVisibility(getArguments().getBoolean(ARG_CHOSEN) ? View.VISIBLE : View.GONE);
        // The empty id sent here matches the empty extra in the broadcast. MealPlansFragment sends
        // the same action with a real plan id.
        change.setOnClickListener(v -> mDisposables.add(MealPlansServiceImpl.getInstance(getActivity()).setSelectedMealPlan("")
                .compose(SchedulersHelper.ioCompletable()).subscribe(() -> LocalBroadcastManager.getInstance(getActivity())
                        .sendBroadcast(new Intent("SELECTED_MEAL_EVENT").putExtra("MEAL_PLAN_ID", "")))));
        // On error the callback returns at once, leaving the name empty and the day list with no
        // rows.
        mDisposables.add(MealPlansServiceImpl.getInstance(getActivity()).getMealPlanById(getArguments().getString(ARG_ID))
                .subscribe((data, error) -> {
                    if (error != null) {
                        return;
                    }
                    MealPlan plan = (MealPlan) data;
                    ((TextView) view.findViewById(R.id.meal_plan_name)).setText(getString(R.string.meal_plan_row, plan.name, plan.calories));
                    LinearLayout days = view.findViewById(R.id.meal_plan_days);
                    // Each day is a map from meal name to recipe, so a day shows the meals its map
                    // holds, in the map's order.
                    for (int day = 0; day < plan.days.size(); day++) {
                        // Days are numbered from 1 in the text while the loop counts from 0.
                        StringBuilder text = new StringBuilder(getString(R.string.meal_plan_day, day + 1));
                        int total = 0;
                        for (Map.Entry<String, MealPlanRecipe> meal : plan.days.get(day).entrySet()) {
                            text.append('\n').append(meal.getKey()).append(": ").append(meal.getValue().name);
                            // Example: breakfast 300 and lunch 500 give a total line of 800.
                            total += meal.getValue().calories;
                        }
                        // Rows go into a plain LinearLayout, one inflated list item per day.
                        TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, days, false);
                        row.setText(text.append('\n').append(getString(R.string.meal_plan_day_total, total)));
                        days.addView(row);
                    }
                }));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing here stops pending callbacks from writing into a view that no longer exists.
        mDisposables.clear();
        super.onDestroyView();
    }
}
