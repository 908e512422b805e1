/*
 * Holds one thumbnail path that Gson reads from the JSON key "thumbPath".
 */
package com.britelio.social.client.models;

import com.google.gson.annotations.SerializedName;

public class ThumbModel {

    @SerializedName("thumbPath")
    public String thumbPath;
}
