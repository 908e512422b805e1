/*
 * Carries one comment on a video as a Gson-mapped object. It is built either empty, for Gson to
 * fill, or from the given user and text values.
 */
package com.britelio.social.client.models;

import com.google.gson.annotations.SerializedName;

public class CommentModel {


    @SerializedName("userId")
    public int userId;

    @SerializedName("id")
    public int id;

    @SerializedName("username")
    public String username;

    @SerializedName("userImage")
    public String userImage;

    @SerializedName("text")
    public String text;

    @SerializedName("date")
    public String date;

    public CommentModel () {

    }

    /**
     * Leaves id at 0 and date null; the five-argument form also sets date.
     */
    public CommentModel (int userId, String username, String userImage, String text) {
        this.userId =userId;
        this.username = username;
        this.userImage = userImage;
        this.text = text;
    }

    public CommentModel (int userId, String username, String userImage, String text, String date) {
        this.userId =userId;
        this.username = username;
        this.userImage = userImage;
        this.text = text;
        this.date = date;
    }

}
