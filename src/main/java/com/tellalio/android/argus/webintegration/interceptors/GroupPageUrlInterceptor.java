/*
 * Matches /groups/ followed by one segment other than pending or new; /groups/42 fires, while
 * /groups/new and /groups/42/edit don't.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import com.tellalio.android.argus.utils.Consumer;

/**
 * A group's page.
 */
public class GroupPageUrlInterceptor extends UrlInterceptor {

    public GroupPageUrlInterceptor(Consumer<Object> action) {
        super("/groups/(?!pending$|new$)[^/]+", action);
    }
}
