package com.tellalio.android.argus.mealplans.model;

/**
 * A recipe: its name, calories and comma-separated tags; favourite when the user keeps it.
 */
public class MealPlanRecipe {

    public String id;
    public String name;
    public int calories;
    public String tags;
    public boolean isFavourite;

    @Override
    public boolean equals(Object other) {
        return other instanceof MealPlanRecipe && id.equals(((MealPlanRecipe) other).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
