package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.UserPointer;

import java.util.List;

/**
 * Reads the friend requests the signed-in user has not answered, each by its id and the name of
 * who sent it.
 */
public class FriendRequestsRequest extends APIRequest<List<UserPointer>> {

    public FriendRequestsRequest() {
        super("GET", "friend-requests", null, new TypeReference<List<UserPointer>>() { });
    }
}
