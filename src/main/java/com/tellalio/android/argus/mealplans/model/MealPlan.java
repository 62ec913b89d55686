package com.tellalio.android.argus.mealplans.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * A meal plan: its name and daily calories, the recipes it may use for each meal, and the days
 * filled with them; recommended when it is the user's suggested plan.
 */
public class MealPlan implements MealPlanData {

    public String id;
    public String name;
    public int calories;
    public boolean recommended;
    @JsonProperty("meals")
    public Map<String, List<String>> rawReceipesData;
    /** Each day's recipe of each meal, filled from the plan's spec. */
    @JsonIgnore
    public List<Map<String, MealPlanRecipe>> days;

    @Override
    public String getId() {
        return id;
    }
}
