/*
 * Holds a tag read from JSON by Gson and passed between screens as a Parcelable, as
 * TagSearchActivity does with its tag list.
 */
package com.britelio.social.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TagModel implements Parcelable {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    /** A hex colour without the leading '#'. */
    @SerializedName("color")
    public String color;
    @SerializedName("msg")
    public String msg;

    public TagModel() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them (id, name, color, msg); adding a
     * field means changing both in step.
     */
    protected TagModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        color = in.readString();
        msg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(color);
        dest.writeString(msg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds tags when a list is read back from an intent or a bundle.
     */
    public static final Creator<TagModel> CREATOR = new Creator<TagModel>() {
        @Override
        public TagModel createFromParcel(Parcel in) {
            return new TagModel(in);
        }

        @Override
        public TagModel[] newArray(int size) {
            return new TagModel[size];
        }
    };
}
