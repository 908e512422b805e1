/*
 * Reads the share count from "videoShares"; if the key is absent, count stays 0.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;

public class VideoSharesResponse extends BaseResponse {
    @SerializedName("videoShares")
    public int count;
}
