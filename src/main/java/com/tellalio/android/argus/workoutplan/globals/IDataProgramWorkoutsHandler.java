package com.tellalio.android.argus.workoutplan.globals;

import android.app.ProgressDialog;
import android.content.Context;

import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;

import java.util.ArrayList;

/**
 * A screen that ProgramEngine hands the program's workouts and a workout's details to.
 */
public interface IDataProgramWorkoutsHandler {

    Context getContext();

    ProgressDialog getDialog();

    void clearDialog();

    void setWorkoutList(ArrayList<DataProgramWorkout> workouts);

    void onFetchDataProgramWorkoutDetails(DataProgramWorkout workout);
}
