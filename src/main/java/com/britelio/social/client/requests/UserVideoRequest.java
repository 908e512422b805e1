/*
 * Adds a userId to the paging fields inherited from VideoPopularRequest.
 */
package com.britelio.social.client.requests;

public class UserVideoRequest extends VideoPopularRequest {


    public UserVideoRequest() {

    }

    /**
     * Sets userId to 0 when no user is given; the four-argument form sets it explicitly.
     */
    public UserVideoRequest(String startFrom, int numberVideo, String sessionId) {
        super(startFrom, numberVideo, sessionId);
        userId = 0;
    }

    public UserVideoRequest(String startFrom, int numberVideo, String sessionId, int userId) {
        super(startFrom, numberVideo, sessionId);
        this.userId = userId;
    }

    public int userId;
}
