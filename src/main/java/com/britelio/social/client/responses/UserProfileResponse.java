/*
 * Holds a reply carrying a single user object under "user", plus the inherited status fields.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;
import com.britelio.social.client.models.UserModel;

public class UserProfileResponse extends BaseResponse {
    @SerializedName("user")
    public UserModel user;
}
