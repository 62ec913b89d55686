/*
 * Sends a GET for the workout id appended to the workout-plans/workouts path, with no body, and
 * reads the answer as a DataProgramWorkout.
 */
package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;

/**
 * Reads a workout of the program by its id.
 */
public class WorkoutPlanProgramWorkoutRequest extends APIRequest<DataProgramWorkout> {

    public WorkoutPlanProgramWorkoutRequest(String workoutId) {
        super("GET", "workout-plans/workouts/" + workoutId, null, new TypeReference<DataProgramWorkout>() { });
    }
}
