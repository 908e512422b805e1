/*
 * Holds a server reply whose "video" array Gson deserializes into list, with the inherited status
 * fields.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;
import com.britelio.social.client.models.VideoModel;

import java.util.List;

public class VideosResponse extends BaseResponse {
    @SerializedName("video")
    public List<VideoModel> list;
}
