package com.tellalio.android.argus.mealplans.model;

import java.util.List;

/**
 * The questions that find the user's meal plan.
 */
public class MealPlanTest {

    public List<Question> questions;
}
