/*
 * Request body asking for banners; it sends a where value and the session id under the keys
 * "where" and "sessionId".
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class BannersRequest {

    @SerializedName("where")
    public String where;

    @SerializedName("sessionId")
    public String sessionId;

    public BannersRequest () {

    }

    public BannersRequest(String where, String sessionId) {
        this.where =where;
        this.sessionId = sessionId;
    }

}
