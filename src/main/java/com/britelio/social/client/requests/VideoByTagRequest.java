/*
 * Request body for a page of videos with one tag. It uses the same startFrom and "numVideo" paging
 * as VideoByCategoryRequest, with idTag in place of category. The four-argument constructor sets
 * all fields; the empty one leaves them null or 0.
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class VideoByTagRequest {

    public VideoByTagRequest() {

    }

    public VideoByTagRequest(String startFrom, int numberVideo, int idTag, String sessionId) {
            this.startFrom = startFrom;
            this.numberVideo = numberVideo;
            this.idTag = idTag;
            this.sessionId = sessionId;
        }

        @SerializedName("startFrom")
         public String startFrom;

        @SerializedName("numVideo")
        public int numberVideo;

        @SerializedName("idTag")
        public int idTag;

        @SerializedName("sessionId")
        public String sessionId;
    }
