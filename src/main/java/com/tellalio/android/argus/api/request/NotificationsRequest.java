/*
 * Builds a bodiless GET of the notifications path and parses the answer as a list of Notification,
 * keeping the order the backend returns.
 */
package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.Notification;

import java.util.List;

/**
 * Reads the signed-in user's notifications, newest first.
 */
public class NotificationsRequest extends APIRequest<List<Notification>> {

    public NotificationsRequest() {
        super("GET", "notifications", null, new TypeReference<List<Notification>>() { });
    }
}
