/*
 * Sends report requests to the backend API for one App over a fixed time span, either asking for a
 * new report or fetching archived ones. Both public methods lead into request, which copies the
 * user's profile fields into a ReportRequestBuilder. It then hands the built request and the
 * caller's listener to the shared API instance, and the outcome reaches that listener.
 */
package com.tellalio.android.argus.reports;

import android.support.annotation.NonNull;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.ReportData;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.ReportRequest;
import com.tellalio.android.argus.api.request.ReportRequestBuilder;
import com.tellalio.android.argus.settings.MonthAndYear;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.span_range.TimeSpanRange;

import java.util.Date;
import java.util.List;

import junit.framework.Assert;

/**
 * Requests reports to be generated.
 */
public final class ReportRequester {
    private final App whichApp;
    private final TimeSpanRange spanRange;

    /**
     * Turns the month into its time span with DateUtils.forMonth and delegates, so both
     * constructors end in the same checked state.
     */
    public ReportRequester(@NonNull App whichApp, @NonNull MonthAndYear monthAndYear) {
        this(whichApp, DateUtils.forMonth(monthAndYear));
    }

    public ReportRequester(@NonNull App whichApp, @NonNull TimeSpanRange spanRange) {
        Assert.assertNotNull("whichApp", whichApp);
        Assert.assertNotNull("spanRange", spanRange);

        this.whichApp = whichApp;
        this.spanRange = spanRange;
    }


    /**
     * Request a generation of a new report.
     */
    public void requestNewReport(@NonNull UserProfile userProfile,
                                 @NonNull API.OnAPIAsyncResponse<List<ReportData>> listener) {

        request(userProfile, listener, ReportRequestBuilder.Mode.REQUEST);
    }

    /**
     *  Fetch already archived reports.
     */
    public void retrieveArchivedReports(@NonNull UserProfile userProfile,
                                        @NonNull API.OnAPIAsyncResponse<List<ReportData>> listener) {

        request(userProfile, listener, ReportRequestBuilder.Mode.RETRIEVE);
    }

    /**
     * Mode is the only difference between the two public entry points; app and span come from the
     * constructor, so one requester can issue both kinds of call for the same period.
     */
    private void request(@NonNull UserProfile userProfile,
                         @NonNull API.OnAPIAsyncResponse<List<ReportData>> listener,
                         @NonNull ReportRequestBuilder.Mode mode) {

        Assert.assertNotNull("userProfile", userProfile);
        Assert.assertNotNull("listener", listener);
        Assert.assertNotNull("mode", mode);

        String name = userProfile.getName();
        String email = userProfile.getEmail();
        Date birthday = userProfile.getBirthday();
        Gender gender = userProfile.getGender();

        // From and to timestamps come from the span given at construction, so each request covers
        // exactly that range.
        ReportRequestBuilder builder = new ReportRequestBuilder().setApp(whichApp).setMode(mode)
                .setFrom(spanRange.getFromTimestamp()).setTo(spanRange.getToTimestamp())
                .setFrom(spanRange.getFromTimestamp()).setTo(spanRange.getToTimestamp());

        // Null profile fields are left unset on the builder instead of being passed through, so a
        // partly filled profile still yields a request.
        if (name != null) {
            builder.setName(name);
        }
        if (email != null) {
            builder.setEmail(email);
        }
        if (gender != null) {
            builder.setGender(gender);
        }
        if (birthday != null) {
            builder.setBirthday(birthday);
        }

        final ReportRequest request = builder.build();


        // Nothing is returned to the caller; success or failure is delivered only through the
        // listener.
        API.getInstance().asyncCallRequest(request, listener);
    }

}
