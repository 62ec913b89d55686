package com.tellalio.android.argus.api.model;

/**
 * The e-mail and password a user signs up or logs in with; at sign-up, also the id of the user
 * who invited them, if any.
 */
public class Credentials {

    private final String email;
    private final String password;
    private final String referrer;

    public Credentials(String email, String password) {
        this(email, password, null);
    }

    public Credentials(String email, String password, String referrer) {
        this.email = email;
        this.password = password;
        this.referrer = referrer;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
