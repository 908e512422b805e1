/*
 * Holds a server reply whose "trendingTags" array Gson deserializes into list, with the inherited
 * status fields.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;
import com.britelio.social.client.models.TagModel;

import java.util.List;

public class TagsResponse extends BaseResponse {
    @SerializedName("trendingTags")
    public List<TagModel> list;
}
