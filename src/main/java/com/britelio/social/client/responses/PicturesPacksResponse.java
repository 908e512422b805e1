/*
 * Holds a server reply whose "picturePack" array Gson deserializes into list, next to the
 * inherited status fields.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;
import com.britelio.social.client.models.DownloadPackModel;

import java.util.List;

public class PicturesPacksResponse extends BaseResponse {
    @SerializedName("picturePack")
    public List<DownloadPackModel> list;
}
