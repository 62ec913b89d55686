/*
 * Matches /challenges followed by one segment, so /challenges/7 fires but /challenges/7/invite
 * doesn't.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import com.tellalio.android.argus.utils.Consumer;

/**
 * A challenge's page.
 */
public class SimpleChallengePageUrlInterceptor extends UrlInterceptor {

    public SimpleChallengePageUrlInterceptor(Consumer<Object> action) {
        super("/challenges/[^/]+", action);
    }
}
