/*
 * Holds a reply whose "follower" array becomes a list of users; it has no status fields.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;
import com.britelio.social.client.models.UserModel;

import java.util.List;

public class FollowersResponse {
    @SerializedName("follower")
    public List<UserModel> list;
}
