/*
 * Builds a bodiless GET of the checkins path, and its type reference tells the reader to parse the
 * answer as a list of CheckIn.
 */
package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.CheckIn;

import java.util.List;

/**
 * Reads all check-ins of the signed-in user.
 */
public class CheckInsDownloadRequest extends APIRequest<List<CheckIn>> {

    public CheckInsDownloadRequest() {
        super("GET", "checkins", null, new TypeReference<List<CheckIn>>() { });
    }
}
