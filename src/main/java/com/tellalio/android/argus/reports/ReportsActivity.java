/*
 * Hosts the insight reports screen: a toolbar with a tinted back arrow, a settings panel with the
 * user's details and report month, a list of archived reports and a generate button. It reads the
 * App and preselected month from the launching Intent, which start builds, and passes them to a
 * ReportsPresenter that holds the logic. The presenter reaches the views through ReportsScreen; it
 * is attached in onCreate and onResume and detached in onStop, and activity results and button
 * clicks are forwarded to it.
 */
package com.tellalio.android.argus.reports;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.BaseMainActivity;
import com.tellalio.android.argus.permissions.DialogActivity;
import com.tellalio.android.argus.settings.MonthAndYear;
import com.tellalio.android.argus.settings.SettingsFragment;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.view.EdgeDetectingScrollView;

import junit.framework.Assert;

/**
 * Acts as the ReportsScreen given to the presenter; each view getter looks its view up by id again
 * on every call.
 */
public class ReportsActivity extends BaseMainActivity implements ReportsScreen {

    /**
     * Intent extra keys written by start and read back in onCreate as Serializable values.
     */
    private static final String PRESELECTED_TIME_KEY = "preselected_time_key";
    private static final String REPORT_TYPE_KEY = "report_type";

    private static final String LOG_TAG = ReportsActivity.class.getSimpleName();

    private ReportsPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);


        TextView toolbarTitleView = (TextView)findViewById(R.id.toolbar_text_view_title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(getResources().getColor(R.color.grey_color));
        toolbarTitleView.setText(R.string.insight_reports);

        int black = getResources().getColor(android.R.color.black);

        Drawable drawable = new TintDrawableHelper(this).getControlDrawable(
                black, black, black, R.drawable.abc_ic_ab_back_material);

        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Both extras are cast without checks; an Intent lacking REPORT_TYPE_KEY yields a null
        // App, which fails the assertion in the ReportsPresenter constructor.
        App app = (App) getIntent().getSerializableExtra(REPORT_TYPE_KEY);
        MonthAndYear preselectedValue = (MonthAndYear) getIntent().getSerializableExtra(
                PRESELECTED_TIME_KEY);

        // attach must come before presenter.onCreate, because onCreate builds its SettingsHelper
        // from the screen's context, which is null while detached.
        mPresenter = new ReportsPresenter(app);
        mPresenter.attach(this);

        mPresenter.onCreate(preselectedValue);
        setUpGenerateButton();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-attaching after onStop restores the screen reference and, once the list exists, its
        // data watchers; onResume then re-enables taps on archived reports.
        mPresenter.attach(this);

        mPresenter.onResume();
    }

    @Override
    protected void onStop() {
        // Detaching before super.onStop drops the screen reference, so API callbacks and delayed
        // reloads that check isAttached do nothing while stopped.
        mPresenter.detach();
        super.onStop();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the presenter, which acts only on the month picker's request code.
        mPresenter.onGenerateReportDatePickResult(requestCode, resultCode, data);
    }


    @Override
    public SettingsFragment getSettingsFragment() {
        return (SettingsFragment) getSupportFragmentManager().findFragmentById(
                R.id.fragment_settings_personal);
    }


    @Override
    public RecyclerView getReportsList() {
        return (RecyclerView)findViewById(R.id.previous_reports);
    }


    @Override
    public void showReportSuccessfullyRequested() {
        DialogActivity.show(R.string.report_requested_success_title,
                R.string.report_requested_success_message);
    }

    private void setUpGenerateButton() {
        View generateCurrentReport = findViewById(R.id.btn_generate_report);

        generateCurrentReport.setOnClickListener((v) -> {
            mPresenter.generateReport();
        });
    }


    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public EdgeDetectingScrollView getMainScrollView() {
        return (EdgeDetectingScrollView) findViewById(R.id.container_settings_options);
    }

    @Override
    public TextView getNoArchivedReportsCaption() {
        return (TextView)findViewById(R.id.txt_no_archived_reports);
    }

    /**
     * Opens the screen for an activity type string, matched against each App's check-in type
     * ignoring case; the timestamp becomes the preselected month.
     */
    public static void start(@NonNull Context context, @NonNull String activityType,
                             long timestamp) {
        Assert.assertNotNull("context", context);
        Assert.assertNotNull("activityType", activityType);

        MonthAndYear monthAndYear = new MonthAndYear(timestamp);

        final Intent intent = new Intent(context, ReportsActivity.class);
        final App app = getAppForActivityType(activityType);
        // An unrecognized type is only logged; the Intent built above is discarded and no screen
        // opens.
        if (app == null) {
            final String errorMessage =
                    String.format("Insight report screen requested for activity of type \"%s\", "
                            + "which is not recognized. Call ignored - screen not opened. "
                            + "Implementation error?", activityType);
            Log.e(LOG_TAG, errorMessage);
        } else {
            intent.putExtra(REPORT_TYPE_KEY, app);
            intent.putExtra(PRESELECTED_TIME_KEY, monthAndYear);

            context.startActivity(intent);
        }
    }

    /**
     * Posts to the main looper whatever thread calls it, so the runnable may touch views; delay is
     * in milliseconds.
     */
    @Override
    public void postDelayed(Runnable runnable, int delay) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }

    /**
     * Returns the first App whose check-in type matches ignoring case, e.g. "HeartRate" gives
     * HEARTRATE, or null when none matches.
     */
    private static App getAppForActivityType(String activityType) {
        for (App app : App.values()) {
            if (app.getExpectedCheckinType().equalsIgnoreCase(activityType)) {
                return app;
            }
        }
        return null;
    }
}
