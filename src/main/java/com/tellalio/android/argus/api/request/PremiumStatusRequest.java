/*
 * Builds a GET request on the premium path with no body, and reads the answer as a PremiumStatus.
 */
package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.PremiumStatus;

/**
 * Reads the signed-in user's premium status.
 */
public class PremiumStatusRequest extends APIRequest<PremiumStatus> {

    public PremiumStatusRequest() {
        super("GET", "premium", null, new TypeReference<PremiumStatus>() { });
    }
}
