/*
 * Request body pairing the session with a numeric user id in userFollowed; neither field has
 * @SerializedName.
 */
package com.britelio.social.client.requests;

public class UserFollowRequest {

    public String sessionId;

    public int userFollowed;


    public UserFollowRequest() {

    }

    public UserFollowRequest(String sessionId, int userFollowed) {
        this.sessionId = sessionId;
        this.userFollowed = userFollowed;
    }
}
