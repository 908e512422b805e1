/*
 * Holds one audio category as Gson reads it, each field bound to the JSON key of the same name.
 */
package com.britelio.social.client.models;

import com.google.gson.annotations.SerializedName;

public class AudioCategoryModel {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("icon")
    public String icon;
    @SerializedName("color")
    public String color;
}
