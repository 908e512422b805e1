/*
 * Request body for a video search. Unlike the other paging requests, startFrom is an int.
 * numberVideos is stored in numVideo, and wordToSearch goes out under "inputString", the key
 * CombinedSearchRequest also uses.
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class SearchVideoRequest {

    public SearchVideoRequest(int startFrom, int numberVideos, String wordToSearch, String sessionId) {
        this.sessionId = sessionId;
        this.wordToSearch = wordToSearch;
        this.startFrom = startFrom;
        this.numVideo = numberVideos;
    }

    @SerializedName("startFrom")
    public int startFrom;

    @SerializedName("sessionId")
    public String sessionId;

    @SerializedName("numVideo")
    public int numVideo;

    @SerializedName("inputString")
    public String wordToSearch;


}
