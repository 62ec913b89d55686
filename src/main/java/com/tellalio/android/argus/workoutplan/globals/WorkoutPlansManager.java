/*
 * Keeps the workout chosen to play in memory on one shared instance, and reads the schedule id
 * from the stored plan state. The current workout lasts only as long as the process, while the
 * schedule id is read from preferences on each call.
 */
package com.tellalio.android.argus.workoutplan.globals;

import android.app.Activity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.workoutplan.TPUserSettings;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;

/**
 * The workout about to be played, and the user's schedule.
 */
public final class WorkoutPlansManager {

    private static final WorkoutPlansManager INSTANCE = new WorkoutPlansManager();
    /**
     * ProgramEngine.downloadNextWorkout sets this once the workout's details have arrived.
     */
    private DataProgramWorkout mCurrentWorkout;

    public static WorkoutPlansManager getInstance() {
        return INSTANCE;
    }

    public DataProgramWorkout getCurrentWorkout() {
        return mCurrentWorkout;
    }

    public void setCurrentWorkout(DataProgramWorkout workout) {
        mCurrentWorkout = workout;
    }

    /**
     * The id of the user's schedule; null with none.
     */
    public String getScheduleId() {
        TPUserSettings settings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
        return settings.getState() == null ? null : settings.getState().scheduleId;
    }

    public void failedConnection(Activity activity) {
        // Shows an alert asking for an internet connection, with the title and message taken from
        // string resources.
        DialogUtils.showAlertDialog(activity.getString(R.string.connection_required), activity.getString(R.string.internet_connection), activity);
    }
}
