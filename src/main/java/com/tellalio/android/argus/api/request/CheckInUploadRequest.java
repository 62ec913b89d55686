package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;

/**
 * Saves a check-in of the signed-in user under its remote id; answers with it as stored, its
 * backend id set.
 */
public class CheckInUploadRequest extends APIRequest<CheckIn> {

    public CheckInUploadRequest(ICheckIn checkIn) {
        super("PUT", "checkins/" + checkIn.getRemoteId(), checkIn, new TypeReference<CheckIn>() { });
    }
}
