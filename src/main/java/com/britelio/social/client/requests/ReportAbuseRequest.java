/*
 * Request body reporting content. @SerializedName binds type and contentId to their JSON keys,
 * while sessionId, abuseType and comment rely on the Gson naming in use. contentId is an int, so
 * the content id sent here is always numeric.
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class ReportAbuseRequest {

    public ReportAbuseRequest() {

    }

    public ReportAbuseRequest(String type, int contentId, String sessionId, String abuseType, String comment) {
        this.type = type;
        this.contentId = contentId;
        this.sessionId = sessionId;
        this.abuseType = abuseType;
        this.comment = comment;
    }

    @SerializedName("type")
    public String type;

    @SerializedName("contentId")
    public int contentId;

    public String sessionId;

    public String abuseType;

    public String comment;
}
