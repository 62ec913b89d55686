/*
 * Hosts the workout plan screens. On first creation it pushes the plan subscription fragment, and
 * updateProgramMode shows the free play list when preferences say free play is on. As the
 * IDataProgramWorkoutsHandler it receives ProgramEngine's answers: the workouts fill the free play
 * ListView, a tap on one asks for its details, and onFetchDataProgramWorkoutDetails pushes a
 * WorkoutDetailFragment for them. It also holds the progress dialog that the engine asks for.
 */
package com.tellalio.android.argus.workoutplan;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.workoutplan.common.LazyImageLoadAdapter;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.tellalio.android.argus.workoutplan.globals.IDataProgramWorkoutsHandler;
import com.tellalio.android.argus.workoutplan.globals.ProgramEngine;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;

import java.util.ArrayList;

/**
 * The workout plan: the subscribed plan's overview on top, and under it the free play of the
 * program's workouts for a user with no schedule.
 */
public class WorkoutPlanActivity extends BaseFragmentActivity implements IDataProgramWorkoutsHandler {

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_plans);
        TextView arrow = findViewById(R.id.toolbar_back_arrow);
        arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        arrow.setOnClickListener(v -> finish());
        // A restored instance gets its fragments back from the saved state, so pushing here again
        // would stack a second subscription fragment.
        if (savedInstanceState == null) {
            push(new PlanSubscriptionFragment(), true);
        }
    }

    /**
     * Shows the free play when its mode is on.
     */
    public void updateProgramMode() {
        boolean freePlay = WorkoutPlansPreferences.getInstance().isFreePlayMode();
        findViewById(R.id.free_play_layout).setVisibility(freePlay ? View.VISIBLE : View.GONE);
        // The list is fetched only when it is shown, and the results come back through
        // setWorkoutList.
        if (freePlay) {
            ProgramEngine.getInstance().fetchDataProgramWorkouts(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Outside free play the subscription fragment is the bottom entry and is never popped on
        // its own, so one entry counts as empty. With one entry, free play pops it, while plan
        // mode finishes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > (WorkoutPlansPreferences.getInstance().isFreePlayMode() ? 0 : 1)) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public ProgressDialog getDialog() {
        // Created lazily and reused until clearDialog drops it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        return mProgressDialog;
    }

    @Override
    public void clearDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Nulled even when it was not showing, so the next getDialog builds a fresh one.
        mProgressDialog = null;
    }

    @Override
    public void setWorkoutList(ArrayList<DataProgramWorkout> workouts) {
        // A null list becomes an empty one, so the ListView still gets an adapter and shows no
        // rows.
        LazyImageLoadAdapter adapter = new LazyImageLoadAdapter(this, workouts != null ? workouts : new ArrayList<>(), "free");
        adapter.setAdpaterListerner((position, workout) -> ProgramEngine.getInstance().fetchDataProgramWorkoutDetail(this, workout));
        ((ListView) findViewById(R.id.free_play_list)).setAdapter(adapter);
    }

    @Override
    public void onFetchDataProgramWorkoutDetails(DataProgramWorkout workout) {
        WorkoutDetailFragment detail = new WorkoutDetailFragment();
        detail.setWorkoutJsonObject(workout);
        push(detail, true);
    }
}
