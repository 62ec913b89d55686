/*
 * Gives the presenter the screen's context, settings fragment, reports list, scroll view and
 * empty-list caption. It also lets the presenter show the requested-report message and post
 * delayed work.
 */
package com.tellalio.android.argus.reports;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.view.EdgeDetectingScrollView;

/**
 * What {@link ReportsPresenter} needs of the reports screen.
 */
public interface ReportsScreen {

    Context getContext();

    SettingsFragment getSettingsFragment();

    RecyclerView getReportsList();

    EdgeDetectingScrollView getMainScrollView();

    TextView getNoArchivedReportsCaption();

    void showReportSuccessfullyRequested();

    void postDelayed(Runnable runnable, int delay);
}
