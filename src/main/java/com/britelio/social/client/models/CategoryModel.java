/*
 * Holds one category parsed by Gson, with id, name, colour and icon bound to same-named JSON keys.
 */
package com.britelio.social.client.models;

import com.google.gson.annotations.SerializedName;

public class CategoryModel {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("color")
    public String color;
    @SerializedName("icon")
    public String icon;
}
