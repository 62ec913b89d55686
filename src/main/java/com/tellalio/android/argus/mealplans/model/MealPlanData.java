package com.tellalio.android.argus.mealplans.model;

/**
 * A meal plan as lists show it.
 */
public interface MealPlanData {

    String getId();
}
