/*
 * Request body naming a video and a session. Unlike IdVideoRequest, idVideo is a String here, so
 * the id is sent as a JSON string.
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class DeleteVideoRequest {

    public DeleteVideoRequest() {

    }

    public DeleteVideoRequest(String idVideo, String sessionId) {
        this.idVideo = idVideo;
        this.sessionId = sessionId;
    }

    @SerializedName("idVideo")
    public String idVideo;

    @SerializedName("sessionId")
    public String sessionId;
}
