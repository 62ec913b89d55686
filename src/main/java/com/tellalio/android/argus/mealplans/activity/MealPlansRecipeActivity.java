/*
 * Hosts the recipes fragment in a single container. It uses the same push, state-saving and attach
 * handling as MealPlansActivity: a replace committed with state loss, no parent state saved on API
 * N and above, and a deferred visibility hint.
 */
package com.tellalio.android.argus.mealplans.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.mealplans.fragment.RecipesFragment;

public class MealPlansRecipeActivity extends BaseCommonActivity {

    /**
     * Launches the activity without extras; the activity reads none.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MealPlansRecipeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_plans_recipe);
        // This runs on every creation, including after recreation, and replace keeps only one
        // recipes fragment in the container.
        push(RecipesFragment.newInstance());
    }

    @Override
    public void onSaveInstanceState(Bundle stateBundle)
    {
        // Below API N the parent state is saved; from N on the bundle is left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            super.onSaveInstanceState(stateBundle);
        }
    }

    private void push(Fragment fragment)
    {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.activity_with_fragment_container, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);
        // Deferred so the fragment's view can exist first; a viewless fragment gets no hint.
        new Handler().post(() -> {
            if (fragment.getView() != null)
            {
                fragment.setUserVisibleHint(true);
            }
        });
    }

}
