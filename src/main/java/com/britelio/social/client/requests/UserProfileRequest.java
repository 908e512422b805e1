/*
 * Request body pairing a session id with a numeric userId; neither field has @SerializedName.
 */
package com.britelio.social.client.requests;

public class UserProfileRequest {

    public String sessionId;

    public int userId;

    public UserProfileRequest() {

    }

    public UserProfileRequest(String sessionId, int userId) {
        this.sessionId = sessionId;
        this.userId = userId;
    }
}
