/*
 * Describes one downloadable audio item parsed from JSON by Gson. Several Java names differ from
 * their JSON keys: userId reads "user", title reads "name" and price reads "prize".
 */
package com.britelio.social.client.models;

import com.google.gson.annotations.SerializedName;

public class DownloadAudioModel {

    @SerializedName("id")
    public int id;

    @SerializedName("category")
    public int category;

    @SerializedName("user")
    public int userId;

    @SerializedName("download")
    public int download;

    /**
     * duration arrives as a String here, unlike the int duration of DownloadPackModel.
     */
    @SerializedName("duration")
    public String duration;

    @SerializedName("sizeInMb")
    public float sizeInMb;

    @SerializedName("name")
    public String title;

    @SerializedName("preview")
    public String preview;

    @SerializedName("prize")
    public String price;

    @SerializedName("idCategory")
    public int idCategory;

    @SerializedName("nameCategory")
    public String nameCategory;

    @SerializedName("iconCategory")
    public String iconCategory;

    @SerializedName("colorCategory")
    public String colorCategory;
}
