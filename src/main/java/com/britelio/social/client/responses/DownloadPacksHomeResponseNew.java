/*
 * Uses the same JSON keys as DownloadPacksHomeResponse but types them with the swagger client
 * model classes PackageItem and VideoCategory. It has none of the inherited status fields.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;

import io.swagger.client.model.PackageItem;
import io.swagger.client.model.VideoCategory;

import java.util.List;

public class DownloadPacksHomeResponseNew {

    @SerializedName("lastPackages")
    public List<PackageItem> lastPackages;

    @SerializedName("popularPackages")
    public List<PackageItem> popularPackages;

    @SerializedName("category")
    public List<VideoCategory> categories;

}
