/*
 * Gson body for the login call; SignInActivity puts the encrypted password in the password field.
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {
    @SerializedName("email")
    public String email;
    @SerializedName("password")
    public String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
