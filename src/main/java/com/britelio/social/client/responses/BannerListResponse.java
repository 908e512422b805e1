/*
 * Holds a server reply whose "banner" array Gson deserializes into list, next to the inherited
 * status fields.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;
import com.britelio.social.client.models.BannerModel;

import java.util.List;

public class BannerListResponse extends BaseResponse {
    @SerializedName("banner")
    public List<BannerModel> list;

}
