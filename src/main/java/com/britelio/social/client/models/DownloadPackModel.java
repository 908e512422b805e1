/*
 * Describes one downloadable pack parsed from JSON by Gson, with the same key renames as the audio
 * model ("user", "name", "prize") plus pack fields such as type and aspectRatio. isMultimediaPack
 * reads type to classify the pack.
 */
package com.britelio.social.client.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class DownloadPackModel {

    @SerializedName("id")
    public int id;

    @SerializedName("category")
    public int category;

    @SerializedName("user")
    public int userId;

    @SerializedName("download")
    public int download;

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

    @SerializedName("colorCategory")
    public String colorCategory;

    @SerializedName("type")
    public String type;

    @SerializedName("aspectRatio")
    public String aspectRatio;

    @SerializedName("duration")
    public int duration;

    @SerializedName("hashtag")
    public String hashTag;

    @SerializedName("description")
    public String description;

    /**
     * A null or empty type gives false; otherwise the comparison ignores case, so "MULTIMEDIAPACK"
     * and "multimediapack" both give true.
     */
    public boolean isMultimediaPack() {
        return TextUtils.isEmpty(type) ? false : (type.equalsIgnoreCase("multimediaPack"));
    }
}
