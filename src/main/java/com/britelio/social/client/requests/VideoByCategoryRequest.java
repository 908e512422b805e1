/*
 * Request body for a page of videos in one category: startFrom as a String, numberVideo sent as
 * "numVideo", category as an int, and sessionId. Its paging keys match VideoPopularRequest, but it
 * declares them itself rather than inheriting them.
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class VideoByCategoryRequest {



    public VideoByCategoryRequest() {

    }

    public VideoByCategoryRequest(String startFrom, int numberVideo, int category, String sessionId) {
        this.startFrom = startFrom;
        this.numberVideo = numberVideo;
        this.category = category;
        this.sessionId = sessionId;
    }

    @SerializedName("startFrom")
     public String startFrom;

        @SerializedName("numVideo")
        public int numberVideo;

        @SerializedName("category")
        public int category;

        @SerializedName("sessionId")
        public String sessionId;
}
