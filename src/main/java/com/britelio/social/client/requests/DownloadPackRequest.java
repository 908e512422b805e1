/*
 * Adds a numeric itemId to the session and language fields of SessionIdRequest.
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class DownloadPackRequest extends SessionIdRequest {

    @SerializedName("itemId")
    public int itemId;

    public DownloadPackRequest(String sessionId, int itemId, String language) {
        // The empty language passed up is replaced just below by the language argument.
        super(sessionId, "");
        this.itemId = itemId;
        this.language = language;
    }
}
