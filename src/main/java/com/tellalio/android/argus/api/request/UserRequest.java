package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.UserProfile;

/**
 * Reads what another user shows of their profile: name, picture and about text.
 */
public class UserRequest extends APIRequest<UserProfile> {

    public UserRequest(String userId) {
        super("GET", "users/" + userId, null, new TypeReference<UserProfile>() { });
    }
}
