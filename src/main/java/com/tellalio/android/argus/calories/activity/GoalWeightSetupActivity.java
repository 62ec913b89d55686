/*
 * Lets the user set a goal weight and a daily calorie goal on the profile, asks the retriever to
 * save, and closes. start passes two flags as intent extras: edit fills the fields with the
 * current goals, and openDiary makes a save open NutritionActivity before this screen finishes.
 * The profile is read once in onCreate. The save listener changes that same object with whatever
 * was typed.
 */
package com.tellalio.android.argus.calories.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;

/**
 * The user's goal weight and daily calories, kept in the profile.
 */
public class GoalWeightSetupActivity extends AppCompatActivity {

    /**
     * Extra keys shared by start and onCreate. Each defaults to false when absent.
     */
    private static final String EXTRA_EDIT = "edit";
    private static final String EXTRA_OPEN_DIARY = "openDiary";
    private final UserProfileRetriever mRetriever = new UserProfileRetriever();

    /**
     * Edits the goals, showing the current ones when editing; with openDiary the diary follows.
     */
    public static void start(Context context, boolean edit, boolean openDiary) {
        context.startActivity(new Intent(context, GoalWeightSetupActivity.class).putExtra(EXTRA_EDIT, edit)
                .putExtra(EXTRA_OPEN_DIARY, openDiary));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_weight_setup);
        EditText weight = findViewById(R.id.goal_weight);
        EditText calories = findViewById(R.id.goal_calories);
        // The result is used below without a null check, so a profile has to come back from one of
        // the two sources.
        UserProfile profile = mRetriever.forceRetrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
        if (getIntent().getBooleanExtra(EXTRA_EDIT, false)) {
            // The goal weight is boxed and may be null, which shows as an empty field; the calorie
            // goal is written as it stands.
            weight.setText(profile.getGoalWeight() == null ? "" : String.valueOf(profile.getGoalWeight()));
            calories.setText(String.valueOf(profile.getCaloriesGoal()));
        }
        findViewById(R.id.goal_save).setOnClickListener(v -> {
            // An empty field leaves that goal unchanged. Text that is not a number makes
            // parseDouble or parseInt throw inside the click.
            if (weight.getText().length() > 0) {
                profile.setGoalWeight(Double.parseDouble(weight.getText().toString()));
            }
            if (calories.getText().length() > 0) {
                profile.setCaloriesGoal(Integer.parseInt(calories.getText().toString()));
            }
            mRetriever.trySaveProfile(this);
            // The diary is started before finish, so it takes this screen's place rather than
            // opening under it.
            if (getIntent().getBooleanExtra(EXTRA_OPEN_DIARY, false)) {
                startActivity(new Intent(this, NutritionActivity.class));
            }
            finish();
        });
    }
}
