/*
 * Request body for a page of picture packs in a category. Its fields and JSON keys match
 * AudiosRequest: startFrom as a String, numberItems as "numItems", category and sessionId.
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class PicturePacksRequest {

    @SerializedName("startFrom")
    public String startFrom;

    @SerializedName("numItems")
    public int numberItems;

    @SerializedName("category")
    public int category;

    @SerializedName("sessionId")
    public String sessionId;

    public PicturePacksRequest() {

    }

    public PicturePacksRequest(String startFrom, int numberItems, int category, String sessionId) {
        this.startFrom = startFrom;
        this.numberItems = numberItems;
        this.category = category;
        this.sessionId = sessionId;
    }
}
