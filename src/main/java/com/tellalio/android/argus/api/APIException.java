package com.tellalio.android.argus.api;

/**
 * A request that failed: no answer from the backend (status 0) or an error status with the
 * backend's message.
 */
public class APIException extends Exception {

    private final int mStatusCode;

    public APIException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * The message with the HTTP status, which callers look for.
     */
    @Override
    public String toString() {
        return super.toString() + " (HTTP " + getStatusCode() + ")";
    }
}
