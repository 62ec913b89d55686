package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * An insight report the backend made: the month it covers, when it was made, how many check-ins
 * it holds and the address of its document.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class ReportData {

    private long from;
    private long created;
    private int checkIns;
    private String url;

    public long getFrom() {
        return from;
    }

    public long getCreated() {
        return created;
    }

    public int getCheckIns() {
        return checkIns;
    }

    public String getUrl() {
        return url;
    }
}
