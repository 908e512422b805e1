/*
 * Holds a reply whose "video" array becomes list; it has no status fields.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;
import com.britelio.social.client.models.VideoModel;

import java.util.List;

public class SearchVideoResponse {
    @SerializedName("video")
    public List<VideoModel> list;
}
