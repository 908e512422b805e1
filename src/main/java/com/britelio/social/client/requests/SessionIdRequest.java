/*
 * Base request carrying the session id and language under their own JSON keys; DownloadPackRequest
 * extends it.
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class SessionIdRequest {

    @SerializedName("sessionId")
    public String sessionId;

    @SerializedName("language")
    public String language;

    public SessionIdRequest(String sessionId, String language) {
        this.sessionId = sessionId;
        this.language = language;
    }
}
