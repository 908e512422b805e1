/*
 * Reads the view count from "numberOfViews"; if the key is absent, count stays 0.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;

public class VideoViewsResponse extends BaseResponse{
    @SerializedName("numberOfViews")
    public int count;
}
