package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;

/**
 * A notification for the user: who it is from, when, its text (with the tags it highlights), its
 * link and pictures, and the kind of check-in it is about.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class Notification {

    public static class Aps {
        private Object alert;

        public Object getAlert() {
            return alert;
        }
    }

    private String from;
    private long timestamp;
    private List<String> tags;
    private Aps aps;
    private String url;
    private List<String> images;
    private String type;
    private String subtype;

    public String getFrom() {
        return from;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public List<String> getTags() {
        return tags;
    }

    public Aps getAps() {
        return aps;
    }

    public String getURL() {
        return url;
    }

    public List<String> getImages() {
        return images;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    @Override
    public String toString() {
        return from + " " + timestamp + " " + url;
    }
}
