/*
 * Shows a time picker seeded from private preferences, 7:00 when nothing is saved; on the start
 * button it saves the picked time and turns it into the next epoch millis at which that time
 * comes, handed to the listener the host set.
 */
package com.tellalio.android.sleeptime;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.tellalio.android.argus.R;

import java.util.Calendar;

/**
 * The sleep clock: the user sets the wake-up time and starts the night. The time set last is
 * kept for the next night.
 */
public class FragmentClock extends Fragment {

    private static final String PREFERENCES_NAME = "FragmentClock";
    private static final String KEY_HOUR = "hour";
    private static final String KEY_MINUTE = "minute";

    /**
     * Hears the start button, with the next moment that the clock's time comes.
     */
    public interface OnFragmentClockStartClickListener {
        void onFragmentClockStartClick(FragmentClock clock, long wakeUpTime);
    }

    private OnFragmentClockStartClickListener mListener;
    private TimePicker mTimePicker;

    public static FragmentClock newInstance() {
        return new FragmentClock();
    }

    public void setOnFragmentClockStartClickListener(OnFragmentClockStartClickListener listener) {
        mListener = listener;
    }

    private SharedPreferences preferences() {
        // getActivity needs the fragment attached; this is reached only from view creation and the
        // start button.
        return getActivity().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clock, container, false);
        mTimePicker = view.findViewById(R.id.clock_time_picker);
        // 12- or 24-hour display follows the device setting.
        mTimePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(getActivity()));
        mTimePicker.setCurrentHour(preferences().getInt(KEY_HOUR, 7));
        mTimePicker.setCurrentMinute(preferences().getInt(KEY_MINUTE, 0));
        view.findViewById(R.id.clock_start).setOnClickListener(v -> onStartClick());
        return view;
    }

    private void onStartClick() {
        int hour = mTimePicker.getCurrentHour();
        int minute = mTimePicker.getCurrentMinute();
        // Saved before the listener runs, so the next night's picker shows this time even when no
        // listener is set.
        preferences().edit().putInt(KEY_HOUR, hour).putInt(KEY_MINUTE, minute).apply();
        Calendar wakeUp = Calendar.getInstance();
        wakeUp.set(Calendar.HOUR_OF_DAY, hour);
        wakeUp.set(Calendar.MINUTE, minute);
        // Seconds and millis are zeroed so the time falls on the exact minute.
        wakeUp.set(Calendar.SECOND, 0);
        wakeUp.set(Calendar.MILLISECOND, 0);
        // Example: at 23:10, picking 07:00 gives today's 07:00, already past, so a day is added;
        // picking the current minute also moves to tomorrow because of <=.
        if (wakeUp.getTimeInMillis() <= System.currentTimeMillis()) {
            wakeUp.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (mListener != null) {
            mListener.onFragmentClockStartClick(this, wakeUp.getTimeInMillis());
        }
    }
}
