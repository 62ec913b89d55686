package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.Credentials;
import com.tellalio.android.argus.api.model.Session;

/**
 * Opens a session for a user's e-mail and password.
 */
public class LogInRequest extends APIRequest<Session> {

    public LogInRequest(String email, String password) {
        super("POST", "sessions", new Credentials(email, password), new TypeReference<Session>() { });
    }
}
