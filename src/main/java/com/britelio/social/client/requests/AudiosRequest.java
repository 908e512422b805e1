/*
 * Request body asking for a page of audio items in one category, serialized by Gson. startFrom is
 * sent as a String and numberItems under the key "numItems".
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class AudiosRequest {

    public AudiosRequest() {

    }

    /**
     * Takes startFrom first and sessionId last, the same order as PicturePacksRequest.
     */
    public AudiosRequest(String startFrom, int numberItems, int category, String sessionId) {
        this.startFrom = startFrom;
        this.numberItems = numberItems;
        this.category = category;
        this.sessionId = sessionId;
    }

    @SerializedName("sessionId")
    public String sessionId;

    @SerializedName("startFrom")
    public String startFrom;

    @SerializedName("numItems")
    public int numberItems;

    @SerializedName("category")
    public int category;

}
