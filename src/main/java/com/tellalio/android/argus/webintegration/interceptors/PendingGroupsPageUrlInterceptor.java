/*
 * Fires only for the exact path /groups/pending, which the single-group interceptor leaves out.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import com.tellalio.android.argus.utils.Consumer;

/**
 * The groups that invited the user.
 */
public class PendingGroupsPageUrlInterceptor extends UrlInterceptor {

    public PendingGroupsPageUrlInterceptor(Consumer<Object> action) {
        super("/groups/pending", action);
    }
}
