/*
 * Collects report fields in the order they are set and turns them into a ReportRequest. The mode
 * decides whether all fields become a POST body or only three of them become query parameters of a
 * GET.
 */
package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.reports.App;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a {@link ReportRequest}: REQUEST asks for the report of the span with the person's
 * details, RETRIEVE reads a page of the archived reports made within the span, newest first.
 */
public class ReportRequestBuilder {

    public enum Mode {
        REQUEST, RETRIEVE
    }

    /**
     * Insertion-ordered, so the POST body keeps the order in which the setters were called;
     * setting a field twice replaces its value in place.
     */
    private final Map<String, Object> mFields = new LinkedHashMap<>();
    /**
     * REQUEST unless setMode is called, so build posts the fields by default.
     */
    private Mode mMode = Mode.REQUEST;

    public ReportRequestBuilder setApp(App app) {
        return set("app", app.getExpectedCheckinType());
    }

    public ReportRequestBuilder setMode(Mode mode) {
        mMode = mode;
        return this;
    }

    public ReportRequestBuilder setFrom(long from) {
        return set("from", from);
    }

    public ReportRequestBuilder setTo(long to) {
        return set("to", to);
    }

    public ReportRequestBuilder setName(String name) {
        return set("name", name);
    }

    public ReportRequestBuilder setEmail(String email) {
        return set("email", email);
    }

    public ReportRequestBuilder setGender(Gender gender) {
        return set("gender", gender);
    }

    public ReportRequestBuilder setBirthday(Date birthday) {
        return set("birthday", birthday);
    }

    private ReportRequestBuilder set(String field, Object value) {
        mFields.put(field, value);
        return this;
    }

    public ReportRequest build() {
        if (mMode == Mode.REQUEST) {
            return new ReportRequest("POST", "reports", mFields);
        }
        // RETRIEVE reads only app, from and to; an unset one is concatenated as the text null,
        // e.g. with only app set the path ends in from=null&to=null.
        return new ReportRequest("GET", "reports?app=" + mFields.get("app") + "&from=" + mFields.get("from")
                + "&to=" + mFields.get("to"), null);
    }
}
