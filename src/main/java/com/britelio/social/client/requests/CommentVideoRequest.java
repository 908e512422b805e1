/*
 * Request body carrying comment text for the video whose id goes out under the JSON key "idVideo",
 * plus the session id.
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class CommentVideoRequest {

    public CommentVideoRequest(int id, String sessionId, String commentText) {
        this.id = id;
        this.sessionId = sessionId;
        this.commentText = commentText;
    }

    @SerializedName("idVideo")
    public int id;

    @SerializedName("sessionId")
    public String sessionId;

    @SerializedName("commentText")
    public String commentText;
}
