package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.Credentials;
import com.tellalio.android.argus.api.model.Session;

/**
 * Creates a user with an e-mail and password, and the id of the user who invited them, if one
 * did; answers with the new user's session.
 */
public class SignUpRequest extends APIRequest<Session> {

    public SignUpRequest(String email, String password, String referrer) {
        super("POST", "users", new Credentials(email, password, referrer), new TypeReference<Session>() { });
    }
}
