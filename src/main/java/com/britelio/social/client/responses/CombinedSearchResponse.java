/*
 * Holds one search reply carrying three arrays together: users, videos read from "video", and tags
 * read from "trendingTags". Gson leaves any array missing from the JSON as null.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;
import com.britelio.social.client.models.TagModel;
import com.britelio.social.client.models.UserModel;
import com.britelio.social.client.models.VideoModel;

import java.util.List;

public class CombinedSearchResponse extends BaseResponse {
    @SerializedName("user")
    public List<UserModel> users;

    @SerializedName("video")
    public List<VideoModel> videos;

    @SerializedName("trendingTags")
    public List<TagModel> tags;
}
