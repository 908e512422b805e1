/*
 * Base paging request: startFrom as a String, numberVideo under "numVideo", and sessionId, which
 * has no @SerializedName. UserVideoRequest and VideoHighlightsRequest extend it.
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class VideoPopularRequest {


    public VideoPopularRequest() {

    }

    public VideoPopularRequest(String startFrom, int numberVideo, String sessionId) {
        this.startFrom = startFrom;
        this.numberVideo = numberVideo;
        this.sessionId = sessionId;
    }


        @SerializedName("startFrom")
         public String startFrom;

        @SerializedName("numVideo")
        public int numberVideo;


        public String sessionId;
}
