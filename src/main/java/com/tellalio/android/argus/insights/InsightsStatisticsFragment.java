package com.tellalio.android.argus.insights;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.check_ins.sql.CheckInsDatabase;
import com.tellalio.android.argus.utils.span_range.MonthSpanRangeController;
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener;
import com.tellalio.android.argus.utils.span_range.TimeSpanRange;
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController;
import com.tellalio.android.argus.utils.span_range.WeekSpanRangeController;
import com.tellalio.android.argus.utils.span_range.YearSpanRangeController;
import com.tellalio.android.argus.view.XMLTypefaceToggleButton;

import java.util.ArrayList;

/**
 * An insights page's figures over a time span that the user toggles: the whole time, the current
 * week, month or year. The screen's listener may refuse a span.
 */
public class InsightsStatisticsFragment extends Fragment {

    /**
     * The screen that hands the fragment its time span listener.
     */
    public interface Host {
        OnTimeSpanRangeChangedListener getOnTimeSpanRangeChangedListener();
    }

    private static final String ARG_TYPE = "type";
    private static final String ARG_SUBTYPE = "subtype";
    private static final String ARG_STATISTICS = "statistics";
    private static final int[] TOGGLE_IDS = {R.id.insights_span_all, R.id.insights_span_week,
            R.id.insights_span_month, R.id.insights_span_year};

    private final TimeSpanRangeController[] mControllers = {null, new WeekSpanRangeController(),
            new MonthSpanRangeController(), new YearSpanRangeController()};
    private TimeSpanRangeController mController;
    private View mView;
    private final PremiumStatusHandler.PremiumWatcher mPremiumWatcher = (observable, status) -> setupToggles();

    public static InsightsStatisticsFragment newInstance(String type, String subtype, ArrayList<InsightsStatistic> statistics) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TYPE, type);
        arguments.putString(ARG_SUBTYPE, subtype);
        arguments.putSerializable(ARG_STATISTICS, statistics);
        InsightsStatisticsFragment fragment = new InsightsStatisticsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private OnTimeSpanRangeChangedListener listener() {
        return getActivity() instanceof Host ? ((Host) getActivity()).getOnTimeSpanRangeChangedListener() : null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_insights_statistics, container, false);
        for (int i = 0; i < TOGGLE_IDS.length; i++) {
            final int index = i;
            mView.findViewById(TOGGLE_IDS[i]).setOnClickListener(v -> select(mControllers[index]));
        }
        PremiumStatusHandler.addPremiumObserver(mPremiumWatcher);
        refresh();
        return mView;
    }

    /**
     * Labels the toggles as the listener says for the premium status, now and on each change.
     */
    private void setupToggles() {
        for (int i = 0; i < TOGGLE_IDS.length; i++) {
            if (listener() != null && mControllers[i] != null) {
                listener().setupTimeSpanRangeViewForController(getActivity(), this, mControllers[i],
                        (XMLTypefaceToggleButton) mView.findViewById(TOGGLE_IDS[i]));
            }
        }
    }

    @Override
    public void onDestroyView() {
        PremiumStatusHandler.removePremiumObserver(mPremiumWatcher);
        super.onDestroyView();
    }

    private void select(TimeSpanRangeController controller) {
        OnTimeSpanRangeChangedListener listener = listener();
        if (listener == null || listener.shouldChangeTimeSpanRangeController(getActivity(), this, controller)) {
            mController = controller;
            if (listener != null) {
                listener.onChangeTimeSpanRangeController(getActivity(), this, controller);
            }
        }
        refresh();
    }

    /**
     * Shows the selected span and the figures computed over it.
     */
    public void refresh() {
        if (mView == null) {
            return;
        }
        for (int i = 0; i < TOGGLE_IDS.length; i++) {
            ((XMLTypefaceToggleButton) mView.findViewById(TOGGLE_IDS[i])).setChecked(mControllers[i] == mController);
        }
        @SuppressWarnings("unchecked")
        ArrayList<InsightsStatistic> statistics = (ArrayList<InsightsStatistic>) getArguments().getSerializable(ARG_STATISTICS);
        TimeSpanRange range = mController == null ? null : mController.getTimeSpanRange();
        Number[] values = new CheckInsDatabase().queryStatistics(statistics.toArray(new InsightsStatistic[0]),
                getArguments().getString(ARG_TYPE), getArguments().getString(ARG_SUBTYPE),
                range == null ? null : range.getFromTimestamp(), range == null ? null : range.getToTimestamp());
        LinearLayout figures = mView.findViewById(R.id.insights_statistics);
        figures.removeAllViews();
        for (int i = 0; i < values.length; i++) {
            View figure = LayoutInflater.from(getActivity()).inflate(R.layout.insights_statistic, figures, false);
            ((TextView) figure.findViewById(R.id.statistic_value)).setText(values[i] == null ? getString(R.string.insights_no_value)
                    : statistics.get(i).getFormatter().format(values[i].doubleValue(), getActivity()));
            ((TextView) figure.findViewById(R.id.statistic_title)).setText(statistics.get(i).getTitle());
            figures.addView(figure);
        }
    }
}
