package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Collections;

/**
 * Answers a friend request: "accepted" makes the two users friends, "ignored" drops it.
 */
public class FriendRequestDecisionRequest extends APIRequest<Boolean> {

    public FriendRequestDecisionRequest(String requestId, String decision) {
        super("POST", "friend-requests/" + requestId, Collections.singletonMap("decision", decision),
                new TypeReference<Boolean>() { });
    }
}
