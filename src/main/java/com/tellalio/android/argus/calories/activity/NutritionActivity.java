/*
 * Hosts the consumed-calories diary: it loads the diary fragment into the base class's container,
 * then styles the toolbar and status bar in the calories colours and wires up the back arrow and
 * the edit-goal menu item. Fragments reach the overlay view through the
 * TransparentViewStateManager method, which only toggles the overlay's visibility.
 */
package com.tellalio.android.argus.calories.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.calories.common.TransparentViewStateManager;
import com.tellalio.android.argus.calories.fragment.ConsumedCaloriesDiaryFragment;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FillingView;

public class NutritionActivity extends BaseFragmentActivity implements TransparentViewStateManager {

    private static final String LOG_TAG = NutritionActivity.class.getSimpleName();
    private FillingView mToolbar;
    private View mTransparentView;


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Keep the keyboard hidden whenever the activity gets focus
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_calories_resolver);
        // The one-argument push first clears every back-stack entry this base class tagged, so the
        // diary becomes the root screen and is never added to the back stack.
        push(ConsumedCaloriesDiaryFragment.newInstance());
        mTransparentView = findViewById(R.id.transparentLayout);
        TextView activityToolbarTitle = (TextView) findViewById(R.id.activity_with_fragment_toolbar_textview);

        initBackArrow();
        mToolbar = (FillingView) findViewById(R.id.main_menu_toolbars);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.calories_color));

        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.calories_statusbar_color), ContextCompat.getColor(this, R.color.calories_color));

        activityToolbarTitle.setText(getString(R.string.consumed_calories));
        mToolbar.inflateMenu(R.menu.calories_edit_menu);

        // Only the edit-goal item has an action, which opens goal setup with fixed flags. The
        // listener returns false for every item, the edit one included.
        mToolbar.setOnMenuItemClickListener((MenuItem menuItem) -> {
            switch (menuItem.getItemId()) {
                case R.id.action_edit_calories_goal:
                    GoalWeightSetupActivity.start(this, true, false);
                    break;
            }
            return false;
        });
        ColorUtils.setToolbarTextAndIconColors(mToolbar,Color.WHITE);
    }


    /**
     * Draws the left arrow as the glyph from the icon map's "arrow_left" entry. A tap closes the
     * whole activity rather than popping a fragment.
     */
    private void initBackArrow() {
        CenteredCustomFontView arrowLeft = (CenteredCustomFontView) findViewById(R.id.toolbar_back_arrow);
        MaterialDesignIconMap materialDesignIconMap = MaterialDesignIconMap.getInstance();
        arrowLeft.setText(materialDesignIconMap.get("arrow_left").toString());
        arrowLeft.setOnClickListener(v -> finish());
    }

    /**
     * The argument goes straight to setVisibility, so callers pass View.VISIBLE, View.INVISIBLE or
     * View.GONE.
     */
    @Override
    public void showTransparentView(int visible) {
        mTransparentView.setVisibility(visible);
    }
}
