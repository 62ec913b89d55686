/*
 * Builds and fills a meal plan's days. createNewSpec fixes which recipe id each meal uses on each
 * day, cycling through the plan's recipes for that meal, and stamps the result with VERSION.
 * isSpecUpToDate checks a stored spec against that VERSION, and fixOutdatedSpec rebuilds an
 * outdated one. fillMealPlanWithRecipes then resolves the ids into recipes and trims any day whose
 * calories exceed plan.calories. It does this by swapping the highest-calorie meals for the
 * lightest recipe offered for that meal.
 */
package com.tellalio.android.argus.mealplans.service;

import com.tellalio.android.argus.mealplans.MealType;
import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanSpec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lays out a plan's days: each meal takes the plan's recipes for it in turn, and a day over the
 * plan's calories has its dearest meals swapped for their lightest recipes until it fits.
 */
public class FoodPlanGenerator {

    /**
     * Written into each new spec and compared by isSpecUpToDate, so raising it makes every stored
     * spec count as outdated.
     */
    private static final int VERSION = 1;

    public MealPlanSpec createNewSpec(MealPlan plan, int days) {
        MealPlanSpec spec = new MealPlanSpec();
        spec.version = VERSION;
        spec.days = new ArrayList<>();
        for (int day = 0; day < days; day++) {
            Map<String, String> meals = new LinkedHashMap<>();
            for (MealType type : MealType.values()) {
                // Meal keys are the enum names in lower case; Locale.ROOT keeps the casing from
                // depending on the device's language.
                List<String> recipes = plan.rawReceipesData.get(type.name().toLowerCase(Locale.ROOT));
                // A meal type with no recipes in the plan gets no entry, so a day's map can hold
                // fewer meals than MealType has values.
                if (recipes != null && !recipes.isEmpty()) {
                    // Cycles through the list by day: with 2 recipes, days 0, 1, 2, 3 take indexes
                    // 0, 1, 0, 1.
                    meals.put(type.name().toLowerCase(Locale.ROOT), recipes.get(day % recipes.size()));
                }
            }
            spec.days.add(meals);
        }
        return spec;
    }

    public boolean isSpecUpToDate(MealPlanSpec spec) {
        // A null days list fails the check even when the version matches.
        return spec.version == VERSION && spec.days != null;
    }

    public MealPlanSpec fixOutdatedSpec(MealPlanSpec spec, int days, MealPlan plan) {
        // The old spec is not read; the new one depends only on the plan and the day count.
        return createNewSpec(plan, days);
    }

    public void fillMealPlanWithRecipes(MealPlan plan, Map<String, MealPlanRecipe> recipes, int days, MealPlanSpec spec) {
        plan.days = new ArrayList<>();
        // Stops at whichever is shorter, the requested days or the spec's days, so plan.days can
        // end up with fewer days than asked for.
        for (int day = 0; day < days && day < spec.days.size(); day++) {
            Map<String, MealPlanRecipe> meals = new LinkedHashMap<>();
            int total = 0;
            for (Map.Entry<String, String> meal : spec.days.get(day).entrySet()) {
                // Every recipe id in the spec, and in the plan's recipe lists, must be a key of
                // recipes, because the calories are read from the looked-up value.
                meals.put(meal.getKey(), recipes.get(meal.getValue()));
                total += recipes.get(meal.getValue()).calories;
            }
            List<String> dearestFirst = new ArrayList<>(meals.keySet());
            // Sorts by calories, highest first, so the dearest meals are replaced first.
            dearestFirst.sort((a, b) -> meals.get(b).calories - meals.get(a).calories);
            for (String meal : dearestFirst) {
                // Checked before each swap: a day already within plan.calories keeps its recipes.
                // Example: 500 + 800 + 700 = 2000 against 1600; lunch (800) becomes a 400 recipe,
                // the total drops to 1600, and the loop stops.
                if (total <= plan.calories) {
                    break;
                }
                MealPlanRecipe lightest = meals.get(meal);
                // The search starts from the current recipe and only switches on a strictly lower
                // value, so a swap never adds calories and ties keep the earlier recipe.
                for (String id : plan.rawReceipesData.get(meal)) {
                    lightest = recipes.get(id).calories < lightest.calories ? recipes.get(id) : lightest;
                }
                // Adjusts the running total by the difference instead of re-summing the day.
                total += lightest.calories - meals.get(meal).calories;
                meals.put(meal, lightest);
            }
            plan.days.add(meals);
        }
    }
}
