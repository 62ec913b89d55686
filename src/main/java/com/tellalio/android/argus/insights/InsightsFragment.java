package com.tellalio.android.argus.insights;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.db.ObjectDatabase;

import java.util.ArrayList;

/**
 * An insights page: the user's check-ins of one type, the newest first, rendered by the page's
 * binder (or its empty view), the count of those that wait for upload, and the page's figures.
 */
public class InsightsFragment extends Fragment {

    private static final String ARG_SHOW_STATISTICS = "show statistics";
    private static final String ARG_TYPE = "type";
    private static final String ARG_SUBTYPE = "subtype";
    private static final String ARG_STATISTICS = "statistics";
    private static final String ARG_BINDER = "binder";
    private static final String ARG_SHOW_UNSYNCED = "show unsynced";

    private CheckInListViewBinder mBinder;
    private CheckinsSyncServiceConnectionHelper mConnection;
    private CheckInsSyncService mService;
    private CheckInsCursor mCursor;
    private ListView mListView;
    private FrameLayout mEmptyView;
    private TextView mUnsyncedView;

    private final ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> mChangeListener = (action, checkIns) -> query();
    private final CheckInsSyncService.OnPendingSyncCheckInsCountListener mCountListener = count -> {
        if (mUnsyncedView != null) {
            mUnsyncedView.setText(mBinder.getUnsyncedItemsText(getActivity(), count));
            mUnsyncedView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    };

    public static Bundle newArguments(boolean showStatistics, String type, String subtype,
                                      ArrayList<InsightsStatistic> statistics, CheckInListViewBinder binder,
                                      boolean showUnsyncedCount) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_SHOW_STATISTICS, showStatistics);
        arguments.putString(ARG_TYPE, type);
        arguments.putString(ARG_SUBTYPE, subtype);
        arguments.putSerializable(ARG_STATISTICS, statistics);
        arguments.putSerializable(ARG_BINDER, binder);
        arguments.putBoolean(ARG_SHOW_UNSYNCED, showUnsyncedCount);
        return arguments;
    }

    public static InsightsFragment newInstance(Bundle arguments) {
        InsightsFragment fragment = new InsightsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinder = (CheckInListViewBinder) getArguments().getSerializable(ARG_BINDER);
        View view = inflater.inflate(R.layout.fragment_insights, container, false);
        mListView = view.findViewById(R.id.insights_list);
        mListView.setOnItemClickListener((parent, item, position, id) -> {
            ICheckIn checkIn = (ICheckIn) parent.getItemAtPosition(position);
            CheckinDetailActivity.start(getActivity(), checkIn.getType(), checkIn.getSubtype(), checkIn.getRemoteId(),
                    (String) checkIn.getPrimaryValues().get("user_id"), null);
        });
        mEmptyView = view.findViewById(R.id.insights_empty);
        mEmptyView.addView(mBinder.createEmptyView(inflater, mEmptyView));
        mUnsyncedView = view.findViewById(R.id.insights_unsynced);
        if (getArguments().getBoolean(ARG_SHOW_STATISTICS) && savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.insights_statistics_container,
                    InsightsStatisticsFragment.newInstance(getArguments().getString(ARG_TYPE), getArguments().getString(ARG_SUBTYPE),
                            (ArrayList<InsightsStatistic>) getArguments().getSerializable(ARG_STATISTICS))).commit();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mConnection = new CheckinsSyncServiceConnectionHelper(getActivity());
        mConnection.setOnServiceReadyListener(service -> {
            if (!isAdded()) {
                return;
            }
            mService = service;
            service.addOnObjectDatabaseChangeListener(mChangeListener);
            if (getArguments().getBoolean(ARG_SHOW_UNSYNCED)) {
                service.addOnPendingSyncCheckInsCountListener(mCountListener);
            }
            query();
        });
        mConnection.bindService();
    }

    @Override
    public void onStop() {
        if (mService != null) {
            mService.removeOnObjectDatabaseChangeListener(mChangeListener);
            mService.removeOnPendingSyncCheckInsCountListener(mCountListener);
            mService = null;
        }
        mConnection.unbindService();
        show(null);
        super.onStop();
    }

    private void query() {
        if (mService != null) {
            mService.queryCheckInsByTypeAsynchronously(getArguments().getString(ARG_TYPE),
                    getArguments().getString(ARG_SUBTYPE), null, this::show);
        }
        Fragment statistics = getChildFragmentManager().findFragmentById(R.id.insights_statistics_container);
        if (statistics instanceof InsightsStatisticsFragment) {
            ((InsightsStatisticsFragment) statistics).refresh();
        }
    }

    private void show(final CheckInsCursor cursor) {
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = cursor;
        if (cursor == null || mListView == null) {
            return;
        }
        mListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return cursor.getCount();
            }

            @Override
            public ICheckIn getItem(int position) {
                return cursor.getObjectAtPosition(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckInListViewBinder.CheckInViewHolder holder = convertView == null
                        ? mBinder.createView(LayoutInflater.from(parent.getContext()), parent)
                        : (CheckInListViewBinder.CheckInViewHolder) convertView.getTag();
                holder.rootView.setTag(holder);
                mBinder.renderView(getItem(position), holder);
                return holder.rootView;
            }
        });
        mEmptyView.setVisibility(cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
        mListView.setVisibility(cursor.getCount() == 0 ? View.GONE : View.VISIBLE);
    }
}
