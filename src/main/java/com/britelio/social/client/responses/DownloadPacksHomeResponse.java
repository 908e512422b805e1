/*
 * Holds a reply with two pack lists, keyed "lastPackages" and "popularPackages", and the inherited
 * status fields.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;
import com.britelio.social.client.models.CategoryModel;
import com.britelio.social.client.models.DownloadPackModel;

import java.util.List;

public class DownloadPacksHomeResponse extends BaseResponse {

    @SerializedName("lastPackages")
    public List<DownloadPackModel> lastPackages;

    @SerializedName("popularPackages")
    public List<DownloadPackModel> popularPackages;

    /**
     * Read from the JSON key "category", so the field name and the key differ.
     */
    @SerializedName("category")
    public List<CategoryModel> categories;

}
