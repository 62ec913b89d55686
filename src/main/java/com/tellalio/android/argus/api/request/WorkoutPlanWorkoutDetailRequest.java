/*
 * Sends a GET on workout-plans/workouts/ followed by the caller's path exactly as given, e.g. an
 * id then /details, and reads the answer as a WorkoutPlanDownloadNextWorkoutDetailModel.
 */
package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.WorkoutPlanDownloadNextWorkoutDetailModel;

/**
 * Reads a workout's details, the path being "workout id/details".
 */
public class WorkoutPlanWorkoutDetailRequest extends APIRequest<WorkoutPlanDownloadNextWorkoutDetailModel> {

    public WorkoutPlanWorkoutDetailRequest(String path) {
        super("GET", "workout-plans/workouts/" + path, null, new TypeReference<WorkoutPlanDownloadNextWorkoutDetailModel>() { });
    }
}
