/*
 * Holds one user's archived reports of one app and fills the list from ReportRequester. loadLatest
 * starts over from the newest page. loadOlder asks for reports before the created time of the last
 * one held, so the list has to stay newest first. On success the page is added, watchers are told,
 * and an empty page marks the end. On failure nothing held changes, and the failure listener, if
 * one is set, is told.
 */
package com.tellalio.android.argus.reports;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.ReportData;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.utils.span_range.TimeSpanRange;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's archived reports of one app, newest first, read from the backend a page at a time:
 * the latest page, then pages made before the oldest one held.
 */
public class ArchivedReportsCollection {

    public interface DataChangedListener {
        void onDataChanged();
    }

    private final App mApp;
    private final UserProfile mUserProfile;
    private final List<ReportData> mReports = new ArrayList<>();
    private final List<DataChangedListener> mDataWatchers = new ArrayList<>();
    private API.OnAPIAsyncResponse<List<ReportData>> mFailureListener;
    /**
     * Set when a request starts and cleared by either callback; loadOlder starts nothing while it
     * is set.
     */
    private boolean mLoading;
    /**
     * Rewritten by every successful page: true when the page came back empty. A later non-empty
     * latest page therefore clears it again.
     */
    private boolean mAllLoaded;

    public ArchivedReportsCollection(App app, UserProfile userProfile) {
        mApp = app;
        mUserProfile = userProfile;
    }

    public void addDataWatcher(DataChangedListener watcher) {
        mDataWatchers.add(watcher);
    }

    public void clearDataWatchers() {
        mDataWatchers.clear();
    }

    public void setFailureListener(API.OnAPIAsyncResponse<List<ReportData>> failureListener) {
        mFailureListener = failureListener;
    }

    public boolean isEmpty() {
        return mReports.isEmpty();
    }

    public int size() {
        return mReports.size();
    }

    public ReportData get(int position) {
        return mReports.get(position);
    }

    /**
     * Replaces what is held with the newest page.
     */
    public void loadLatest() {
        // Long.MAX_VALUE as the upper bound leaves out no report by its time, so the request
        // returns the newest page.
        load(Long.MAX_VALUE, true);
    }

    /**
     * Adds the page made before the oldest report held, unless a load runs or all are held.
     */
    public void loadOlder() {
        if (!mLoading && !mAllLoaded && !mReports.isEmpty()) {
            // The last report held is the oldest, so its created time bounds the next page.
            load(mReports.get(mReports.size() - 1).getCreated(), false);
        }
    }

    private void load(long before, final boolean latest) {
        mLoading = true;
        new ReportRequester(mApp, new TimeSpanRange(0, before)).retrieveArchivedReports(mUserProfile,
                new API.OnAPIAsyncResponse<List<ReportData>>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<List<ReportData>> request, List<ReportData> page) {
                        mLoading = false;
                        if (latest) {
                            // Clearing happens only here, on success, so the old reports stay
                            // shown when a refresh fails.
                            mReports.clear();
                        }
                        mAllLoaded = page.isEmpty();
                        mReports.addAll(page);
                        // A copy is walked, so a watcher that adds or clears watchers during its
                        // call causes no ConcurrentModificationException.
                        for (DataChangedListener watcher : new ArrayList<>(mDataWatchers)) {
                            watcher.onDataChanged();
                        }
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<List<ReportData>> request, APIException e) {
                        mLoading = false;
                        if (mFailureListener != null) {
                            mFailureListener.onAPIRequestFailure(request, e);
                        }
                    }
                });
    }
}
