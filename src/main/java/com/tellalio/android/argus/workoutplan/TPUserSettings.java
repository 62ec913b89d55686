package com.tellalio.android.argus.workoutplan;

import com.tellalio.android.argus.api.model.WorkoutPlanCheckStateModel;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;

/**
 * The kept plan state: where the user stands in the schedule, and the workout of that state.
 */
public class TPUserSettings {

    public WorkoutPlanCheckStateModel state;
    public DataProgramWorkout currentWorkout;

    public WorkoutPlanCheckStateModel getState() {
        return state;
    }

    public void setCurrentWorkout(DataProgramWorkout workout) {
        currentWorkout = workout;
    }
}
