/*
 * Builds a bodiless GET of the friends path. The answer parses as a list of UserPointer, each
 * holding a friend's id and name.
 */
package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.UserPointer;

import java.util.List;

/**
 * Reads the signed-in user's friends.
 */
public class FriendsRequest extends APIRequest<List<UserPointer>> {

    public FriendsRequest() {
        super("GET", "friends", null, new TypeReference<List<UserPointer>>() { });
    }
}
