/*
 * A Gson-bound row with an id, a name, an image and a view count read from the "numViews" key.
 */
package com.britelio.social.client.models;

import com.google.gson.annotations.SerializedName;

public class TopPhlayerModel {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("image")
    public String image;
    @SerializedName("numViews")
    public int numViews;
}
