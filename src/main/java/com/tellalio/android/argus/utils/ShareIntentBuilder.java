/*
 * Collects a subject and a message through chained setters; build puts them, in whatever state
 * they hold then, into one send Intent.
 */
package com.tellalio.android.argus.utils;

import android.content.Intent;

/**
 * Builds the Intent that shares a text through another app.
 */
public class ShareIntentBuilder {

    private String mSubject;
    private String mMessage;

    public ShareIntentBuilder setSubject(String subject) {
        mSubject = subject;
        return this;
    }

    public ShareIntentBuilder setMessage(String message) {
        mMessage = message;
        return this;
    }

    public Intent build() {
        // A subject or message never set goes in as a null extra, and build may be called again
        // for a fresh Intent.
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, mSubject).putExtra(Intent.EXTRA_TEXT, mMessage);
    }
}
