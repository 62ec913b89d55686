package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.ICheckIn;

import java.util.Collections;
import java.util.Map;

/**
 * Tells the backend what is wrong with a check-in: one of its problem reasons.
 */
public class ReportProblemRequest extends APIRequest<Object> {

    public ReportProblemRequest(ICheckIn checkIn, String reason) {
        super("POST", "checkins/" + checkIn.getRemoteId() + "/problems", Collections.singletonMap("reason", reason),
                new TypeReference<Object>() { });
    }
}
