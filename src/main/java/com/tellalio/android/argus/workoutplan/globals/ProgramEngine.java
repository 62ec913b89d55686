/*
 * Wraps the plan server calls behind one shared instance. Every request goes through call, which
 * starts an asynchronous API request, hands the answer to a success consumer and hands an
 * APIException to a failure consumer. checkState saves the server's state into the stored user
 * settings, and downloadNextWorkout reads that saved state back, so it needs a state saved
 * beforehand. withDetails writes the fetched details onto the given workout before going on.
 * processWorkoutQueue drains the local log queue into check-ins for the sync service.
 */
package com.tellalio.android.argus.workoutplan.globals;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ActiveScheduleData;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.WorkoutPlanCheckStateModel;
import com.tellalio.android.argus.api.model.WorkoutPlanDownloadNextWorkoutDetailModel;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanProgramWorkoutRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanWorkoutDetailRequest;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.utils.Consumer;
import com.tellalio.android.argus.workoutplan.TPUserSettings;
import com.tellalio.android.argus.workoutplan.data.Database;
import com.tellalio.android.argus.workoutplan.data.fitness.DataFitnessWorkoutLog;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the plan server: the user's schedule and state in it, the program's workouts and their
 * details; and sends the played workouts as check-ins.
 */
public final class ProgramEngine {

    /**
     * The message of the failure for a user with no schedule.
     */
    public static final String EXCEPTION_NO_ACTIVE_SCHEDULE = "No active schedule";
    private static final ProgramEngine INSTANCE = new ProgramEngine();

    public interface ScheduleListener {
        void success(ActiveScheduleData schedule);

        void failure(Exception error);
    }

    public interface SubscriptionListener {
        void success(boolean success);

        void failure(Exception error);
    }

    /**
     * Each PlanRequest is a GET with no body under workout-plans/, so "state" becomes
     * workout-plans/state.
     */
    private static class PlanRequest<T> extends APIRequest<T> {
        PlanRequest(String path, TypeReference<T> type) {
            super("GET", "workout-plans/" + path, null, type);
        }
    }

    /**
     * Hands an answer to the action, a failure to the other.
     */
    private static <T> void call(APIRequest<T> request, Consumer<T> action, Consumer<Exception> failure) {
        API.getInstance().asyncCallRequest(request, new API.OnAPIAsyncResponse<T>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<T> request, T response) {
                action.consume(response);
            }

            @Override
            public void onAPIRequestFailure(APIRequest<T> request, APIException exception) {
                failure.consume(exception);
            }
        });
    }

    public static ProgramEngine getInstance() {
        return INSTANCE;
    }

    /**
     * The user's schedule; null for a user with none.
     */
    public void getSchedule(ScheduleListener listener) {
        call(new PlanRequest<>("schedule", new TypeReference<ActiveScheduleData>() { }), listener::success, listener::failure);
    }

    /**
     * Keeps where the user stands in the schedule; fails with EXCEPTION_NO_ACTIVE_SCHEDULE without one.
     */
    public void checkState(SubscriptionListener listener) {
        // The whole settings object is read, changed and written back, so the other fields stored
        // in it keep their values.
        call(new PlanRequest<>("state", new TypeReference<WorkoutPlanCheckStateModel>() { }), state -> {
            TPUserSettings settings = WorkoutPlansPreferences.getInstance().getTPUserSettings();
            settings.state = state;
            WorkoutPlansPreferences.getInstance().setTPUserSettings(settings);
            listener.success(true);
        }, listener::failure);
    }

    /**
     * Fetches the workout of the kept state with its details, as the workout to play.
     */
    public void downloadNextWorkout(SubscriptionListener listener, Activity activity) {
        // getTPUserSettings never returns null, but its state stays null unless one has been
        // saved, as checkState does.
        WorkoutPlanCheckStateModel state = WorkoutPlansPreferences.getInstance().getTPUserSettings().getState();
        if (state == null) {
            listener.failure(new Exception(EXCEPTION_NO_ACTIVE_SCHEDULE));
            return;
        }
        // Two requests run one after the other: first the workout named by the state, then its
        // details. The current workout is set only after both succeed, and a failure in either
        // goes to the same listener.
        call(new WorkoutPlanProgramWorkoutRequest(state.getWorkout()), workout -> withDetails(workout, () -> {
            WorkoutPlansManager.getInstance().setCurrentWorkout(workout);
            listener.success(true);
        }, listener::failure), listener::failure);
    }

    public void fetchDataProgramWorkouts(IDataProgramWorkoutsHandler handler) {
        // A failure is passed on as a null list rather than as an error, so the handler receives
        // null when the fetch failed.
        call(new PlanRequest<>("workouts", new TypeReference<ArrayList<DataProgramWorkout>>() { }), handler::setWorkoutList,
                error -> handler.setWorkoutList(null));
    }

    public void fetchDataProgramWorkoutDetail(IDataProgramWorkoutsHandler handler, DataProgramWorkout workout) {
        // The dialog is optional. clearDialog runs on either outcome, and on failure the handler
        // gets no other signal.
        ProgressDialog dialog = handler.getDialog();
        if (dialog != null) {
            dialog.setMessage(handler.getContext().getString(R.string.loading));
            dialog.show();
        }
        withDetails(workout, () -> {
            handler.clearDialog();
            handler.onFetchDataProgramWorkoutDetails(workout);
        }, error -> handler.clearDialog());
    }

    private static void withDetails(DataProgramWorkout workout, Runnable action, Consumer<Exception> failure) {
        // The path is the workout's uuid followed by /details, for example "w1/details" for uuid
        // "w1". The details are stored on the passed workout itself, so callers keep using the
        // same object.
        call(new WorkoutPlanWorkoutDetailRequest(workout.uuid + "/details"), (WorkoutPlanDownloadNextWorkoutDetailModel details) -> {
            workout.details = details;
            action.run();
        }, failure);
    }

    /**
     * Stores each played workout not yet sent as a "workout" check-in, which the sync service
     * uploads.
     */
    public void processWorkoutQueue(Context context) {
        // takeQueue flags the logs as synced while reading them, so they leave the queue before
        // the service has received them.
        List<DataFitnessWorkoutLog> logs = DataFitnessWorkoutLog.takeQueue(new Database());
        if (logs.isEmpty()) {
            return;
        }
        List<CheckIn> checkIns = new ArrayList<>();
        for (DataFitnessWorkoutLog log : logs) {
            CheckIn checkIn = CheckIn.create("activity", "workout");
            checkIn.setProperty("timestamp", log.timestamp);
            // The duration goes in as a double, the calories as value and the log key as
            // workoutLog, which links each check-in back to its row.
            checkIn.setProperty("duration", (double) log.duration);
            checkIn.setProperty("value", log.calories);
            checkIn.setProperty("note", log.workoutName);
            checkIn.setProperty("workoutLog", log.uuid);
            checkIns.add(checkIn);
        }
        // The binding uses the application context, and the connection unbinds itself once the
        // check-ins are handed over.
        CheckinsSyncServiceConnectionHelper connection = new CheckinsSyncServiceConnectionHelper(context.getApplicationContext());
        connection.setOnServiceReadyListener(service -> {
            service.insertCheckIns(checkIns);
            connection.unbindService();
        });
        // Binding starts only after the ready listener is set, so the listener is in place before
        // the service can report ready.
        connection.bindService();
    }
}
