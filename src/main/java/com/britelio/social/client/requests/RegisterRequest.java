/*
 * Registration request body. None of its fields has @SerializedName, so the JSON keys follow the
 * Gson naming in use. The constructor stores its imageContentBase64 argument in image.
 */
package com.britelio.social.client.requests;

public class RegisterRequest {

    public String email;

    public String password;

    public String username;

    public String image;

    public String registrationType;

    public RegisterRequest(String email, String password, String username, String imageContentBase64, String registrationType) {
        this.email = email;
        this.password = password;
        this.username = username;
        this.image = imageContentBase64;
        this.registrationType = registrationType;
    }
}
