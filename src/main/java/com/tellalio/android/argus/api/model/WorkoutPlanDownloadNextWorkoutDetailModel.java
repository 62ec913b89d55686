/*
 * Carries a downloaded workout's details in public fields, and the getters return them unchanged.
 * workoutMet is boxed and may be null, while duration and default calories are primitives that
 * read as 0 when missing.
 */
package com.tellalio.android.argus.api.model;

import java.util.List;

/**
 * A workout's exercises, its MET, its minutes and its calories.
 */
public class WorkoutPlanDownloadNextWorkoutDetailModel {

    public List<WorkoutExercises> workoutExercises;
    public Double workoutMet;
    public double workoutDuration;
    public double workoutCalDefault;

    public List<WorkoutExercises> getWorkoutExercises() {
        return workoutExercises;
    }

    public Double getWorkoutMet() {
        return workoutMet;
    }

    public double getWorkoutDuration() {
        return workoutDuration;
    }

    public double getWorkoutCalDefault() {
        return workoutCalDefault;
    }
}
