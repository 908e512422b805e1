/*
 * Request body with a type, a count numPhlayers and a page number, each under a @SerializedName
 * key. sessionId has none, so its key follows the Gson naming in use.
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class TopPhlayersRequest {

    public TopPhlayersRequest() {

    }

    public TopPhlayersRequest(String type, int numPhlayers, int page, String sessionId) {
        this.type = type;
        this.numPhlayers = numPhlayers;
        this.page = page;
        this.sessionId = sessionId;
    }

    @SerializedName("type")
    public String type;

    @SerializedName("numPhlayers")
    public int numPhlayers;

    @SerializedName("page")
    public int page;

    public String sessionId;

  
}
