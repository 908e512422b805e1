/*
 * Takes the paging fields of VideoPopularRequest and adds a private category.
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class VideoHighlightsRequest extends VideoPopularRequest {



    public VideoHighlightsRequest() {

    }

    public VideoHighlightsRequest(String startFrom, int numberVideo, String sessionId) {
        super(startFrom, numberVideo, sessionId);
    }

    /**
     * Neither constructor here sets category, so requests built with them send its default of 0.
     */
    @SerializedName("category")
    private int category;
}
