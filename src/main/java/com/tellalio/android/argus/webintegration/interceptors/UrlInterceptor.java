/*
 * Base for actions tied to pages of the app's home address: intercept checks the URL's prefix,
 * then a path test, and passes the full URL to the action. Subclasses give a path regex or
 * override matches.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import android.net.Uri;

import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.utils.Consumer;

/**
 * Runs its action when a page of the app's web address whose path matches loads.
 */
public abstract class UrlInterceptor {

    private final String mPathPattern;
    private final Consumer<Object> mAction;

    protected UrlInterceptor(String pathPattern, Consumer<Object> action) {
        mPathPattern = pathPattern;
        mAction = action;
    }

    protected boolean matches(Uri page) {
        // String.matches tests the whole path, so /groups/5 doesn't match "/groups"; a null path
        // never matches.
        return page.getPath() != null && page.getPath().matches(mPathPattern);
    }

    public void intercept(String url) {
        // A plain prefix check on the raw URL string, done before the URL is parsed.
        if (url != null && url.startsWith(BuildConfig.TELLALIO_HOME) && matches(Uri.parse(url))) {
            mAction.consume(url);
        }
    }
}
