/*
 * Mirrors SearchAudioPacksRequest field for field and key for key, for picture packs. It holds the
 * search text, a String startFrom, numberItems as "numItems" and sessionId, all set by the only
 * constructor.
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class SearchPicturePacksRequest {

    @SerializedName("startFrom")
    public String startFrom;

    @SerializedName("numItems")
    public int numberItems;

    @SerializedName("searchString")
    public String searchString;

    @SerializedName("sessionId")
    public String sessionId;

    public SearchPicturePacksRequest(String searchString, String startFrom, int numberItems, String sessionId) {
        this.searchString = searchString;
        this.startFrom = startFrom;
        this.numberItems = numberItems;
        this.sessionId = sessionId;
    }
}
