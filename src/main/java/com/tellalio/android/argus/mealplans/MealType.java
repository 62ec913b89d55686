package com.tellalio.android.argus.mealplans;

/**
 * The meals of a day, and the user's favourite recipes.
 */
public enum MealType {
    FAVOURITES, BREAKFAST, LUNCH, DINNER, SNACK
}
