/*
 * Profile update body with session id, email and image. The constructor stores its
 * imageContentBase64 argument in image.
 */
package com.britelio.social.client.requests;

public class UpdateUserProfileRequest {

    public String sessionId;

    public String email;

    public String image;

    public UpdateUserProfileRequest(String sessionId, String email, String imageContentBase64) {
        this.sessionId = sessionId;
        this.email = email;
        this.image = imageContentBase64;
    }
}
