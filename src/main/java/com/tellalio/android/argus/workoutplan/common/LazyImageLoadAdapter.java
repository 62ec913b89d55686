/*
 * Binds a list of program workouts to rows of a list view. Each row shows the workout's name, a
 * minutes-and-calories line and a background image fetched by the workout's image key. A tap on
 * the row passes the position and the workout to the listener set through setAdpaterListerner. The
 * adapter keeps the caller's list object itself, so changes to that list show once the list view
 * asks again for counts and rows.
 */
package com.tellalio.android.argus.workoutplan.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout;

import java.util.ArrayList;

/**
 * Rows of the program's workouts, each image loaded as its row shows; a tap hands the workout to
 * the listener.
 */
public class LazyImageLoadAdapter extends BaseAdapter {

    public interface AdpaterListerner {
        void onItemClick(int position, DataProgramWorkout program);
    }

    private final Activity mActivity;
    private final ArrayList<DataProgramWorkout> mWorkouts;
    /**
     * Null until setAdpaterListerner is called, so taps before then do nothing.
     */
    private AdpaterListerner mListener;

    /**
     * The mode names the screen that lists them ("sub" for the subscribed plan).
     */
    public LazyImageLoadAdapter(Activity activity, ArrayList<DataProgramWorkout> workouts, String mode) {
        mActivity = activity;
        mWorkouts = workouts;
    }

    public void setAdpaterListerner(AdpaterListerner listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mWorkouts.size();
    }

    @Override
    public DataProgramWorkout getItem(int position) {
        return mWorkouts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        // A recycled row still holds the previous workout's text, image and click listener, so
        // every one of them is set again on each call.
        if (row == null) {
            row = mActivity.getLayoutInflater().inflate(R.layout.item_program_workout, parent, false);
        }
        final DataProgramWorkout workout = getItem(position);
        ((TextView) row.findViewById(R.id.workout_name)).setText(workout.workoutName);
        ((TextView) row.findViewById(R.id.workout_info)).setText(mActivity.getString(R.string.workout_minutes_calories, workout.workoutDuration, workout.calories));
        // The address is the configured image root, then "program-backgrounds/", then the
        // workout's image key and ".jpg". For a key of "abc" the file is
        // program-backgrounds/abc.jpg.
        PicassoHttps.getInstance().load(BuildConfig.WORKOUT_IMAGES_ADDRESS + "program-backgrounds/" + workout.workout + ".jpg")
                .into((ImageView) row.findViewById(R.id.workout_image));
        row.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(position, workout);
            }
        });
        return row;
    }
}
