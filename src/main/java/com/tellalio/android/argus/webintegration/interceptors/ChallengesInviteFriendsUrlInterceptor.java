package com.tellalio.android.argus.webintegration.interceptors;

import com.tellalio.android.argus.utils.Consumer;

/**
 * The page that invites friends to a challenge.
 */
public class ChallengesInviteFriendsUrlInterceptor extends UrlInterceptor {

    public ChallengesInviteFriendsUrlInterceptor(Consumer<Object> action) {
        super("/challenges/[^/]+/invite", action);
    }
}
