/*
 * Request body naming one picture pack by itemId, with the session id and a thumbnail count that
 * Gson writes as "numThumbs".
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class PicturePackDetailRequest {

    @SerializedName("numThumbs")
    public int thumbsNumber;

    @SerializedName("itemId")
    public int itemId;

    @SerializedName("sessionId")
    public String sessionId;


    public PicturePackDetailRequest() {

    }

    public PicturePackDetailRequest(int thumbsNumber, int itemId, String sessionId) {
        this.thumbsNumber = thumbsNumber;
        this.itemId = itemId;
        this.sessionId = sessionId;
    }
}
