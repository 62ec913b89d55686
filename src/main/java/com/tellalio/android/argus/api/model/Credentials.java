package com.tellalio.android.argus.api.model;

/**
 * The e-mail and password a user signs up or logs in with.
 */
public class Credentials {

    private final String email;
    private final String password;

    public Credentials(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
