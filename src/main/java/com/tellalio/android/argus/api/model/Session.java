package com.tellalio.android.argus.api.model;

/**
 * A signed-in user's session: whose it is and the token that signs the user's requests.
 */
public class Session {

    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
