/*
 * Request body for a page of audio packs matching searchString. startFrom is a String and
 * numberItems goes out as "numItems". The only constructor takes the search text first, then the
 * paging values, then the session.
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class SearchAudioPacksRequest {


    @SerializedName("startFrom")
    public String startFrom;

    @SerializedName("numItems")
    public int numberItems;

    @SerializedName("searchString")
    public String searchString;

    @SerializedName("sessionId")
    public String sessionId;

    public SearchAudioPacksRequest(String searchString, String startFrom, int numberItems, String sessionId) {
        this.searchString = searchString;
        this.startFrom = startFrom;
        this.numberItems = numberItems;
        this.sessionId = sessionId;
    }
}
