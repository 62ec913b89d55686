package com.tellalio.android.argus.webintegration.interceptors;

import com.tellalio.android.argus.utils.Consumer;

/**
 * The page that creates a group.
 */
public class CreateGroupUrlInterceptor extends UrlInterceptor {

    public CreateGroupUrlInterceptor(Consumer<Object> action) {
        super("/groups/new", action);
    }
}
