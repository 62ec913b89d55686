/*
 * Lists one workout's exercises and lets the user start it. setWorkoutJsonObject has to be called
 * before the view is created, because onCreateView reads the workout's name, duration, calories
 * and exercises straight from it. The play button stores the workout in WorkoutPlansManager before
 * opening WorkoutPlayerActivity, which reads it from there as its current workout.
 */
package com.tellalio.android.argus.workoutplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.WorkoutExercises;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansManager;

/**
 * A workout's exercises, and its play button, which opens the player.
 */
public class WorkoutDetailFragment extends BaseFragment {

    /**
     * Set only through setWorkoutJsonObject and read by onCreateView and the play button.
     */
    private DataProgramWorkout mWorkout;

    public void setWorkoutJsonObject(DataProgramWorkout workout) {
        mWorkout = workout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_workout_detail, container, false);
        TextView arrow = view.findViewById(R.id.toolbar_back_arrow);
        arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        arrow.setOnClickListener(v -> getParent().pop());
        ((TextView) view.findViewById(R.id.activity_with_fragment_toolbar_textview)).setText(mWorkout.workoutName);
        ((TextView) view.findViewById(R.id.workout_info)).setText(getString(R.string.workout_minutes_calories, mWorkout.workoutDuration, mWorkout.calories));
        LinearLayout exercises = view.findViewById(R.id.workout_exercises);
        for (WorkoutExercises exercise : mWorkout.details.getWorkoutExercises()) {
            // Each row is inflated with attachToRoot false so it takes the list's layout params,
            // and is then added by hand.
            TextView row = (TextView) inflater.inflate(R.layout.item_workout_exercise, exercises, false);
            // An exercise with reps above zero shows sets and reps, e.g. 3 sets of 12. One with
            // zero reps is timed and shows sets and duration instead, the same split the player
            // makes on reps == 0.
            row.setText(exercise.reps > 0 ? getString(R.string.workout_exercise_reps, exercise.name, exercise.sets, exercise.reps)
                    : getString(R.string.workout_exercise_seconds, exercise.name, exercise.sets, exercise.duration));
            exercises.addView(row);
        }
        view.findViewById(R.id.workout_play).setOnClickListener(v -> {
            // This has to come before startActivity, since the player reads the workout from the
            // manager in its onCreate.
            WorkoutPlansManager.getInstance().setCurrentWorkout(mWorkout);
            startActivity(new Intent(getActivity(), WorkoutPlayerActivity.class));
        });
        return view;
    }
}
