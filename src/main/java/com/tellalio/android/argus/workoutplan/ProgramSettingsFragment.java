/*
 * Shows the subscribed plan's settings screen. The inflated layout gets a back arrow that pops the
 * parent's stack, and a progress line taken from the state kept in WorkoutPlansPreferences. Once
 * ProgramEngine answers, the program name and its start date are filled in. The kept state is set
 * at once while the schedule arrives later, so the view is held final for the callback to use.
 */
package com.tellalio.android.argus.workoutplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActiveScheduleData;
import com.tellalio.android.argus.api.model.WorkoutPlanCheckStateModel;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.workoutplan.globals.ProgramEngine;
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences;

import java.util.Date;

/**
 * The plan's settings: the program subscribed to, its first day and the workout the user is at.
 */
public class ProgramSettingsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_program_settings, container, false);
        TextView arrow = view.findViewById(R.id.toolbar_back_arrow);
        arrow.setText(MaterialDesignIconMap.getInstance().get("arrow_left"));
        arrow.setOnClickListener(v -> getParent().pop());
        // When no state is kept, the progress line keeps whatever text the layout gives it.
        WorkoutPlanCheckStateModel state = WorkoutPlansPreferences.getInstance().getTPUserSettings().getState();
        if (state != null) {
            ((TextView) view.findViewById(R.id.program_progress)).setText(getString(R.string.program_progress, state.getWorkoutNumber(), state.getWorkoutCounts()));
        }
        ProgramEngine.getInstance().getSchedule(new ProgramEngine.ScheduleListener() {
            @Override
            public void success(ActiveScheduleData schedule) {
                // The answer can arrive after the fragment has left its activity, when getString
                // and view updates cannot be used, so both a detached fragment and a null schedule
                // skip the update. new Date takes schedule.start as epoch milliseconds, and the
                // pattern gives text such as "Mon 3 Feb".
                if (ContextUtils.isAttachedToNotFinishing(ProgramSettingsFragment.this) && schedule != null) {
                    ((TextView) view.findViewById(R.id.program_name)).setText(schedule.program);
                    ((TextView) view.findViewById(R.id.program_start)).setText(getString(R.string.program_start,
                            DateUtils.getFormattedDateString(new Date(schedule.start), "EEE d MMM")));
                }
            }

            // Errors are dropped, leaving the name and start date as the layout has them.
            @Override
            public void failure(Exception error) {
            }
        });
        return view;
    }
}
