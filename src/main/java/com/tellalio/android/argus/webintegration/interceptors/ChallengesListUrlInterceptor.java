/*
 * Fires its action only when the path is exactly /challenges, since the whole path must match.
 */
package com.tellalio.android.argus.webintegration.interceptors;

import com.tellalio.android.argus.utils.Consumer;

/**
 * The list of challenges.
 */
public class ChallengesListUrlInterceptor extends UrlInterceptor {

    public ChallengesListUrlInterceptor(Consumer<Object> action) {
        super("/challenges", action);
    }
}
