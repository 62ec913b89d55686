/*
 * Binds each report held by an ArchivedReportsCollection to a stock two-line row: the month the
 * report starts in, and its check-in count in plural form. Once the adapter is added as the
 * collection's data watcher, each finished page load redraws the whole list. Taps go to the click
 * listener, gated by a flag that is read at the moment of the tap.
 */
package com.tellalio.android.argus.reports;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ReportData;
import com.tellalio.android.argus.settings.MonthAndYear;

/**
 * Shows the archived reports, each by its month and its number of check-ins; a tap hands the
 * report to the listener while clicks are enabled.
 */
public class ArchivedReportsAdapter extends RecyclerView.Adapter<ArchivedReportsAdapter.Holder>
        implements ArchivedReportsCollection.DataChangedListener {

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private final Context mContext;
    private final ArchivedReportsCollection mReports;
    private final OnArchivedReportClickListener mListener;
    /**
     * Read inside the click handler, not at bind time, so turning clicks off takes effect on rows
     * already on screen without rebinding them.
     */
    private boolean mClickItemsEnabled = true;

    public ArchivedReportsAdapter(Context context, ArchivedReportsCollection reports, OnArchivedReportClickListener listener) {
        mContext = context;
        mReports = reports;
        mListener = listener;
    }

    public void setClickItemsEnabled(boolean enabled) {
        mClickItemsEnabled = enabled;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The month comes from the report's start time in local time. The count is passed to
        // getQuantityString twice: once to choose the plural form and once as the number shown.
        final ReportData report = mReports.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(new MonthAndYear(report.getFrom()).toFormattedString());
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(mContext.getResources()
                .getQuantityString(R.plurals.report_check_ins, report.getCheckIns(), report.getCheckIns()));
        holder.itemView.setOnClickListener(v -> {
            if (mClickItemsEnabled) {
                mListener.onClick(report);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mReports.size();
    }

    @Override
    public void onDataChanged() {
        // The collection says only that something changed, not where, so the whole list is
        // redrawn.
        notifyDataSetChanged();
    }
}
