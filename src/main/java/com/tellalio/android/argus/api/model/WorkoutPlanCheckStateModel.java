package com.tellalio.android.argus.api.model;

/**
 * Where the user stands in the schedule: the workout due, its day in seconds, its number of all.
 */
public class WorkoutPlanCheckStateModel {

    public String workout;
    public Long nextWorkoutTimestamp;
    public int workoutNumber;
    public int workoutCounts;
    public String scheduleId;

    public String getWorkout() {
        return workout;
    }

    public Long getNextWorkoutTimestamp() {
        return nextWorkoutTimestamp;
    }

    public int getWorkoutNumber() {
        return workoutNumber;
    }

    public int getWorkoutCounts() {
        return workoutCounts;
    }
}
