/*
 * Holds one user read from JSON by Gson, also passed between components as a Parcelable. The
 * following and follower counts arrive as strings, while likes, views and the video total are
 * ints.
 */
package com.britelio.social.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserModel implements Parcelable {
    @SerializedName("id")
    public int id;
    @SerializedName("username")
    public String username;
    @SerializedName("image")
    public String image;
    @SerializedName("email")
    public String email;
    @SerializedName("following")
    public String following;
    @SerializedName("numberOfFollowers")
    public String numberOfFollowers;
    @SerializedName("likes")
    public int likes;
    @SerializedName("views")
    public int views;
    @SerializedName("isFollowed")
    public boolean isFollowed;
    @SerializedName("totalVideo")
    public int totalVideo;

    public UserModel() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, so any new field goes in the same place
     * in both.
     */
    protected UserModel(Parcel in) {
        id = in.readInt();
        username = in.readString();
        image = in.readString();
        email = in.readString();
        following = in.readString();
        numberOfFollowers = in.readString();
        likes = in.readInt();
        views = in.readInt();
        // The flag comes back from a single byte, and any nonzero value reads as true.
        isFollowed = in.readByte() != 0;
        totalVideo = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(username);
        dest.writeString(image);
        dest.writeString(email);
        dest.writeString(following);
        dest.writeString(numberOfFollowers);
        dest.writeInt(likes);
        dest.writeInt(views);
        // Stores the flag as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isFollowed ? 1 : 0));
        dest.writeInt(totalVideo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel readers use this to rebuild users, one at a time or as an array.
     */
    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
}
