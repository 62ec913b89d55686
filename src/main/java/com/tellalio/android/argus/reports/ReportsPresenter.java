/*
 * Drives the reports screen: onCreate loads the logged-in user's profile, and when it arrives the
 * settings panel gains the profile fields and a month row, and the archived reports list is set up
 * with paging on scroll. The chosen month lives in SelectedMonth and is what generateReport sends
 * through ReportRequester; a successful request shows a confirmation and reloads the list after a
 * delay. attach sets the screen and detach clears it, and API callbacks check isAttached before
 * touching it. Data watchers on ArchivedReportsCollection keep the adapter and empty-list caption
 * in step with loaded data.
 */
package com.tellalio.android.argus.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ReportData;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.check_ins.sql.CheckInsDatabase;
import com.tellalio.android.argus.settings.MonthAndYear;
import com.tellalio.android.argus.settings.MonthPickerActivity;
import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.settings.SettingsHelper;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.exceptions.ExceptionHandlerResolver;
import com.tellalio.android.argus.view.EdgeDetectingScrollView;

import java.util.List;

import junit.framework.Assert;

import org.solovyev.android.views.llm.LinearLayoutManager;

/**
 * Business logic in the ReportsActivity
 */
public class ReportsPresenter implements UserProfileRetriever.UserRetrieveListener {

    private static final String LOG_TAG = ReportsPresenter.class.getSimpleName();
    /**
     * 5 * 1000 = 5000 ms, the wait after a successful generate request before the latest reports
     * are reloaded.
     */
    private static final int DELAY_TO_RELOAD_REPORTS_MS = 5 * 1000;
    private final App app;
    /**
     * Null while detached; API callbacks and the delayed reload check isAttached before using it.
     */
    private ReportsScreen screen;
    private SettingsHelper settingsHelper;
    private UserProfileRetriever mUserProfileRetriever;
    /**
     * Created only after the profile is retrieved; until then it and mAdapter stay null, which
     * attach and detach check for.
     */
    private ArchivedReportsCollection archivedReports;
    private ArchivedReportsAdapter mAdapter;
    /**
     * Starts at the current month, so generateReport has a value even before the settings panel
     * exists.
     */
    private SelectedMonth selectedMonth = new SelectedMonth();
    private MonthAndYear preselectedValue;

    public ReportsPresenter(@NonNull App app) {
        Assert.assertNotNull("app", app);

        this.app = app;
    }

    @Override
    public void onRetrieved(@NonNull UserProfile retrievedUserProfile) {
        // Uses the profile held by settingsHelper rather than the passed argument, then fills the
        // settings panel with the preselected month before building the list.
        this.archivedReports = new ArchivedReportsCollection(app, settingsHelper.getUserProfile());

        setUpUserData(preselectedValue);

        setUpArchivedReportsList();
    }

    /**
     * Stores the screen, and gives back the data watchers that detach cleared once the list is
     * set up. Repeated calls from onCreate and onResume just replace the reference.
     */
    public void attach(@NonNull ReportsScreen screen) {
        Assert.assertNotNull("screen", screen);

        this.screen = screen;
        // mAdapter exists only after setUpArchivedReportsList, so the first attach from onCreate
        // adds nothing.
        if (mAdapter != null) {
            addDataWatchers();
        }

    }

    public void detach() {
        // archivedReports is still null if the profile has not arrived; clearing watchers stops
        // the collection from updating the adapter and caption while no screen is attached.
        if (archivedReports != null) {
            archivedReports.clearDataWatchers();
        }
        screen = null;
    }

    /**
     * Requests a report for the selected month; when settingsHelper holds no profile yet, the call
     * does nothing and the listener is never invoked.
     */
    public void generateReport() {
        ReportRequester requester = new ReportRequester(app, selectedMonth.selectedValue);

        if (settingsHelper != null && settingsHelper.getUserProfile() != null) {
            requester.requestNewReport(settingsHelper.getUserProfile(),
                    createGenerateReportCallback());
        }
    }

    public void onGenerateReportDatePickResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MonthPickerActivity.REQUEST_CODE) {
            // -1 is Activity.RESULT_OK; a cancelled picker leaves the selected month unchanged.
            if (resultCode == -1) {
                MonthAndYear monthAndYear = MonthAndYear.fromIntent(data);
                if (monthAndYear == null) {
                    final String errorMessage =
                            "Date picker dialog did not pass any results, even though user "
                                    + "seems to have tapped OK. Implementation error?";
                    Log.e(LOG_TAG, errorMessage);
                } else {
                    selectedMonth.setValue(monthAndYear);
                }
            }
        }
    }

    /**
     * Does nothing while detached or when the layout has no settings fragment; otherwise adds the
     * editable profile fields, routes their edits to settingsHelper and appends a month row that
     * opens the picker.
     */
    private void setUpUserData(MonthAndYear preselectedValue) {
        if (isAttached()) {
            final SettingsFragment settings = screen.getSettingsFragment();
            if (settings != null) {
                settingsHelper.addEditableFullName(settings);
                settingsHelper.addEditableEmail(settings);
                settingsHelper.addBirthDay(settings);
                settingsHelper.addGender(settings);
                settings.setOnOptionValueChangeListener(settingsHelper);

                final int ARBITRARY_LARGE_OPTION_ID = 1024;

                // preselectedValue must be non-null here, since its formatted text is the row's
                // initial value.
                View view = settings.addOptionWithTextValue(ARBITRARY_LARGE_OPTION_ID, true,
                        getContext()
                                .getString(R.string.reports_month_of_report_headline),
                        preselectedValue.toFormattedString(), Uri.EMPTY);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMonthPicker();
                    }
                });

                View selectedDate = view.findViewById(R.id.text_view_value);
                if (selectedDate instanceof TextView) {
                    TextView selectedDateTextView = (TextView)selectedDate;
                    try {
                        // Any failure while coloring the value is swallowed; only the color is
                        // lost and the row still works.
                        selectedDateTextView.setTextColor(ContextCompat.getColor(
                                screen.getContext(), R.color.report_selected_month));
                    } catch (Throwable swallow) {}

                    // setTextView writes the current selection into the view at once; setValue
                    // below then replaces it with the preselected month.
                    selectedMonth.setTextView(selectedDateTextView);
                }
                selectedDate.requestFocus();
                selectedMonth.setValue(preselectedValue);
            }
        }
    }

    private void openMonthPicker() {
        // Opens the picker with the months that hold check-ins of this app's type; the choice
        // returns through the activity's onActivityResult into onGenerateReportDatePickResult.
        final List<MonthAndYear> availableMonths = getAvailableMonths();
        // With an empty list the picker is not started and the problem is only logged.
        if (availableMonths.isEmpty()) {
            final String errorMessage =
                    "No available months detected. It should never happen - there must have been "
                            + "at least one checkin that could be included in an insights report. "
                            + "Otherwise we wouldn't be able to navigate to this screen at all. "
                            + "Month picker not opened so as to prevent a crash."
                            + "Most likely an implementation error";
            Log.e(LOG_TAG, errorMessage);
        } else {
            final Context context = screen.getContext();
            // startForResult needs an Activity so the result can come back to it; any other
            // context is logged and ignored.
            if (context instanceof Activity) {
                MonthPickerActivity.startForResult((Activity) context, availableMonths, null);
            } else {
                Log.w(LOG_TAG,
                        "Context of the screen is not an Activity - month picker not opened");
            }
        }
    }

    private List<MonthAndYear> getAvailableMonths() {
        // A new CheckInsDatabase is created on every call, that is, on every tap of the month row.
        final CheckInsDatabase database = new CheckInsDatabase();

        return database.getAvailableCheckins(app);
    }

    private boolean isAttached() {
        return screen != null;
    }

    /**
     * Must run after attach, since getContext returns null while detached and SettingsHelper is
     * built from it; setup continues in onRetrieved once the profile arrives.
     */
    public void onCreate(MonthAndYear preselectedValue) {

        this.preselectedValue = preselectedValue;

        settingsHelper = new SettingsHelper(getContext());

        mUserProfileRetriever = new UserProfileRetriever(settingsHelper);
        mUserProfileRetriever.setRetrieveListener(this);

        mUserProfileRetriever.retrieve(UserProfileSources.LOGGED);
    }

    public void onResume() {
        // Re-enables taps that onArchivedReportClicked turned off; before the list exists this
        // does nothing.
        setClickPreviousItemsEnabled(true);
    }

    /**
     * Watchers are added before loadLatest so the first load already updates the adapter and
     * caption, and the failure listener is set before that first request can fail.
     */
    private void setUpArchivedReportsList() {
        final RecyclerView list = screen.getReportsList();

        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        list.setLayoutManager(layoutManager);

        mAdapter = new ArchivedReportsAdapter(getContext(), archivedReports,
                new OnArchivedReportClickListener() {
                    @Override
                    public void onClick(ReportData archivedReport) {
                        ReportsPresenter.this.onArchivedReportClicked(archivedReport);
                    }
                });
        list.setAdapter(mAdapter);

        // Reaching the bottom of the main scroll view asks the collection for the next older page.
        screen.getMainScrollView().setOnBottomReachedListener(
                new EdgeDetectingScrollView.OnBottomReachedListener() {
                    @Override
                    public void onBottomReached() {
                        archivedReports.loadOlder();
                    }
                });

        addDataWatchers();
        archivedReports.setFailureListener(createFailedToFetchPreviousReportsCallback());
        archivedReports.loadLatest();
    }

    private void addDataWatchers() {
        // Clearing first keeps repeated calls from attach from registering the adapter or caption
        // watcher twice.
        archivedReports.clearDataWatchers();
        archivedReports.addDataWatcher(mAdapter);
        archivedReports.addDataWatcher(new ArchivedReportsCollection.DataChangedListener() {
            @Override
            public void onDataChanged() {
                // Each change rechecks emptiness, e.g. an empty collection shows the no prior
                // reports text and a non-empty one hides the caption.
                ReportsPresenter.this
                        .updateNoArchivedReportsCaption(archivedReports.isEmpty() ?
                                ArchivedReportsListState.NO_DATA :
                                ArchivedReportsListState.DATA_PRESENT);
            }
        });
    }

    /**
     * NO_DATA and NO_DATA_DUE_TO_FAILURE share the visible caption and differ only in its text.
     */
    private void updateNoArchivedReportsCaption(ArchivedReportsListState state) {
        TextView noArchivedReportsCaption = screen.getNoArchivedReportsCaption();
        switch (state) {
            case DATA_PRESENT:
                noArchivedReportsCaption.setVisibility(View.GONE);
                break;
            case NO_DATA:
            case NO_DATA_DUE_TO_FAILURE:
                noArchivedReportsCaption.setText(state == ArchivedReportsListState.NO_DATA ?
                                R.string.no_prior_reports_generated : R.string.no_prior_reports_could_be_loaded
                );
                noArchivedReportsCaption.setVisibility(View.VISIBLE);
                break;
        }

    }


    private Context getContext() {
        // Null while detached, so callers that pass it on, such as onCreate, need an attached
        // screen.
        return isAttached() ? screen.getContext() : null;
    }

    private void setClickPreviousItemsEnabled(boolean enabled) {
        if (mAdapter != null) {
            mAdapter.setClickItemsEnabled(enabled);
        }
    }


    private void onArchivedReportClicked(ReportData archivedReport) {
        // Taps stay disabled until the next onResume, so repeated taps cannot start a second share
        // while one is open.
        mAdapter.setClickItemsEnabled(false);
        ArchivedReportSharer sharer = new ArchivedReportSharer(screen.getContext(), app);

        sharer.share(archivedReport);
    }


    private void apiFailed(APIRequest<List<ReportData>> request, APIException apiException) {
        // The failure goes to ExceptionHandlerResolver only when the screen's context is a
        // FragmentActivity; otherwise it is dropped.
        if (screen.getContext() instanceof FragmentActivity) {
            ExceptionHandlerResolver
                    .resolveApiFailure((FragmentActivity) screen.getContext(), request,
                            apiException, null);
        }
    }


    private API.OnAPIAsyncResponse<List<ReportData>>
    createFailedToFetchPreviousReportsCallback() {
        // Success does nothing here; a failure reports the error and, when nothing has been
        // loaded, shows the failure caption.
        return new API.OnAPIAsyncResponse<List<ReportData>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<ReportData>> requestData,
                                            List<ReportData> response) {
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<ReportData>> requestData,
                                            APIException apiException) {
                if (isAttached()) {
                    apiFailed(requestData, apiException);
                    // The failure text appears only when no reports are loaded, so a failed
                    // older-page load leaves the existing list visible.
                    if (archivedReports.isEmpty()) {
                        updateNoArchivedReportsCaption(
                                ArchivedReportsListState.NO_DATA_DUE_TO_FAILURE);
                    }
                }
            }
        };
    }

    private API.OnAPIAsyncResponse<List<ReportData>> createGenerateReportCallback() {
        return new API.OnAPIAsyncResponse<List<ReportData>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<ReportData>> requestData,
                                            List<ReportData> response) {
                // Both the delayed reload and the success dialog happen only while a screen is
                // attached.
                if (isAttached()) {
                    reloadReportsListAfter(DELAY_TO_RELOAD_REPORTS_MS);
                    screen.showReportSuccessfullyRequested();
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<ReportData>> requestData,
                                            APIException apiException) {
                if (isAttached()) {
                    apiFailed(requestData, apiException);
                }
            }
        };
    }

    private void reloadReportsListAfter(int delay) {
        screen.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again when the runnable fires, since the screen may have been detached
                // during the 5000 ms wait.
                if (isAttached()) {
                    archivedReports.loadLatest();
                }
            }
        }, delay);
    }

    private enum ArchivedReportsListState {
        /**
         * There is something already there.
         */
        DATA_PRESENT,
        /**
         * No archived reports available.
         */
        NO_DATA,
        /**
         * No archived reports because fetching them failed.
         */
        NO_DATA_DUE_TO_FAILURE;
    }

    /**
     * Holds the month for the next generate request and mirrors it into the settings row's value
     * view once one is set; until then only the value is stored.
     */
    private class SelectedMonth {
        private TextView view;
        private MonthAndYear selectedValue;

        SelectedMonth() {
            selectedValue = MonthAndYear.now();
        }

        /**
         * value must be non-null once a view is set, because its formatted text is written right
         * away.
         */
        public void setValue(MonthAndYear value) {
            selectedValue = value;
            if (view != null) {
                view.setText(value.toFormattedString());
            }
        }

        public void setTextView(TextView textView) {
            this.view = textView;
            setValue(selectedValue);
        }

    }

}
