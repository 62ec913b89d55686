/*
 * Declares the recipes screen's view, which renders recipes grouped by meal type and the tag
 * toggles, and its presenter. The view drives the presenter with lifecycle calls, tag toggles,
 * query text and favourite changes.
 */
package com.tellalio.android.argus.mealplans;

import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The recipes screen and its presenter.
 */
public interface RecipesContract {

    interface View {
        /**
         * A view whose methods do nothing.
         */
        View NULL = new View() {
            @Override
            public void showRecipes(Map<MealType, Set<MealPlanRecipe>> recipes) {
            }

            @Override
            public void showTags(List<MealTag> tags) {
            }
        };

        void showRecipes(Map<MealType, Set<MealPlanRecipe>> recipes);

        void showTags(List<MealTag> tags);
    }

    interface Presenter {
        void onCreate();

        void onDestroy();

        void onTagToggled(MealTag mealTag, boolean isEnabled);

        void onQueryTextChanged(String newText);

        void addRecipeToFavourites(MealPlanRecipe recipe);

        void removeRecipeFromFavourites(MealPlanRecipe recipe);
    }
}
