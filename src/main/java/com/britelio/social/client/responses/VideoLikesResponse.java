/*
 * Reads the like count from "numberOfLikes"; if the key is absent, count stays 0.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;

public class VideoLikesResponse extends BaseResponse {
    @SerializedName("numberOfLikes")
    public int count;
}
