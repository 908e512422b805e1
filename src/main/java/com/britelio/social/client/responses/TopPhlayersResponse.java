/*
 * Holds a server reply whose "phlayers" array Gson deserializes into list, next to the inherited
 * status fields.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;
import com.britelio.social.client.models.TopPhlayerModel;

import java.util.List;

public class TopPhlayersResponse extends BaseResponse {
    @SerializedName("phlayers")
    public List<TopPhlayerModel> list;
}
