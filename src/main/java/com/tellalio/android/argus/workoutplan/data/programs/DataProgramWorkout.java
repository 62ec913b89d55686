package com.tellalio.android.argus.workoutplan.data.programs;

import com.tellalio.android.argus.api.model.WorkoutPlanDownloadNextWorkoutDetailModel;

/**
 * A workout of the program: its id, image key, name, minutes and calories, whether it is the
 * fitness test, and its details once fetched.
 */
public class DataProgramWorkout {

    public String uuid;
    public String workout;
    public String workoutName;
    public Integer workoutDuration;
    public int calories;
    public boolean fitnessTest;
    public WorkoutPlanDownloadNextWorkoutDetailModel details;

    @Override
    public String toString() {
        return workoutName;
    }
}
