/*
 * Fires its action only when the path is exactly /groups, not /groups/ or any subpage.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import com.tellalio.android.argus.utils.Consumer;

/**
 * The list of groups.
 */
public class GroupsPageUrlInterceptor extends UrlInterceptor {

    public GroupsPageUrlInterceptor(Consumer<Object> action) {
        super("/groups", action);
    }
}
