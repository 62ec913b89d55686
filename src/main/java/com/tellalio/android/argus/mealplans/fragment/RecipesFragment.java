/*
 * Acts as the view for the recipes screen. It creates a RecipesPresenter in onCreateView and
 * receives tags and recipes back through showTags and showRecipes. Query edits, tag toggles and
 * favourite checkbox clicks are each forwarded to the presenter. The presenter is created with
 * each view and destroyed with it.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.mealplans.MealTag;
import com.tellalio.android.argus.mealplans.MealType;
import com.tellalio.android.argus.mealplans.RecipesContract;
import com.tellalio.android.argus.mealplans.RecipesPresenter;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The recipes of each meal and the user's favourites, found by name and filtered by tags; a
 * recipe's star keeps it among the favourites.
 */
public class RecipesFragment extends Fragment implements RecipesContract.View {

    private static final String ARG_IN_TABS = "inTabs";
    /**
     * Created anew in each onCreateView and released in onDestroyView.
     */
    private RecipesContract.Presenter mPresenter;
    private View mView;

    public static Fragment newInstance() {
        return newInstance(false);
    }

    /**
     * In the meal plans' tabs, the screen has no title of its own.
     */
    public static Fragment newInstance(boolean inTabs) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_IN_TABS, inTabs);
        RecipesFragment fragment = new RecipesFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_recipes, container, false);
        // Inside the meal plans' tabs the title is hidden; standalone it shows.
        mView.findViewById(R.id.recipes_title).setVisibility(getArguments().getBoolean(ARG_IN_TABS) ? View.GONE : View.VISIBLE);
        ((EditText) mView.findViewById(R.id.recipes_query)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // The whole current text goes out on each edit, including an empty string when the
                // box is cleared.
                mPresenter.onQueryTextChanged(text.toString());
            }
        });
        // The text watcher reads mPresenter only when the text changes, which happens after this
        // assignment.
        mPresenter = new RecipesPresenter(this, getActivity());
        mPresenter.onCreate();
        return mView;
    }

    @Override
    public void onDestroyView() {
        mPresenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void showTags(List<MealTag> tags) {
        // Buttons are appended without clearing the group, so each call adds another set of
        // toggles.
        ViewGroup group = mView.findViewById(R.id.recipes_tags);
        for (MealTag tag : tags) {
            ToggleButton toggle = new ToggleButton(getActivity());
            toggle.setText(tag.name);
            toggle.setTextOn(tag.name);
            toggle.setTextOff(tag.name);
            // Reports the tag with its new checked state; the tag is passed itself, and MealTag
            // equality goes by tag and inverted.
            toggle.setOnCheckedChangeListener((button, checked) -> mPresenter.onTagToggled(tag, checked));
            group.addView(toggle);
        }
    }

    @Override
    public void showRecipes(Map<MealType, Set<MealPlanRecipe>> recipes) {
        LinearLayout list = mView.findViewById(R.id.recipes_list);
        // The list is rebuilt from scratch on each call.
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Sections follow enum order, with FAVOURITES first, whatever the map's order. A type that
        // is missing or empty gets no header.
        for (MealType type : MealType.values()) {
            Set<MealPlanRecipe> ofType = recipes.get(type);
            if (ofType == null || ofType.isEmpty()) {
                continue;
            }
            TextView header = (TextView) inflater.inflate(R.layout.item_diary_meal, list, false);
            // Example: BREAKFAST becomes "Breakfast"; Locale.ROOT keeps the lowercasing
            // independent of the device language.
            header.setText(type.name().charAt(0) + type.name().substring(1).toLowerCase(Locale.ROOT));
            // Removes any compound drawables the inflated meal layout brings.
            header.setCompoundDrawables(null, null, null, null);
            list.addView(header);
            for (MealPlanRecipe recipe : ofType) {
                CheckBox row = (CheckBox) inflater.inflate(R.layout.item_recipe, list, false);
                row.setText(getString(R.string.meal_plan_row, recipe.name, recipe.calories));
                row.setChecked(recipe.isFavourite);
                row.setOnClickListener(v -> {
                    // By the time the click listener runs, the CheckBox has already toggled, so
                    // isChecked is the new state.
                    if (row.isChecked()) {
                        mPresenter.addRecipeToFavourites(recipe);
                    } else {
                        mPresenter.removeRecipeFromFavourites(recipe);
                    }
                });
                list.addView(row);
            }
        }
    }
}
