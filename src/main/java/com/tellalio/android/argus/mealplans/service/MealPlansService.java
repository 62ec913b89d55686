/*
 * Declares the asynchronous operations over meal plans and their recipes: reading the plan test,
 * the plans, single plans and all recipes grouped by meal type, and recording the suggested and
 * the selected plan and the user's favourite recipes. Reads return Single or Observable values,
 * and writes return Completable, which signals only success or failure.
 */
package com.tellalio.android.argus.mealplans.service;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.mealplans.MealType;
import com.tellalio.android.argus.mealplans.model.MealPlanData;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanTest;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The meal plans, their recipes and test, and the user's choices among them.
 */
public interface MealPlansService {

    Single<MealPlanTest> getMealPlanTest();

    /**
     * An Observable, unlike the Single reads, may emit more than one list over time.
     */
    Observable<List<MealPlanData>> getMealPlans();

    Completable setSuggestedPlan(String planId);

    Completable setSelectedMealPlan(String planId);

    /**
     * Each meal type maps to a set, so no recipe appears twice within one type.
     */
    Single<Map<MealType, Set<MealPlanRecipe>>> recipes();

    Single<MealPlanData> getMealPlanById(String mealPlanId);

    /**
     * Resolved for the profile passed in, not a stored one.
     */
    Single<Set<MealPlanRecipe>> userFavouriteRecipes(UserProfile profile);

    /**
     * Takes the recipes as ids (strings), not as MealPlanRecipe objects.
     */
    Completable updateUserFavouriteRecipes(List<String> recipes);
}
