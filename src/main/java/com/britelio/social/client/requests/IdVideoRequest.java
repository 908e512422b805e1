/*
 * Request body carrying only a video id, sent as a number under the JSON key "idVideo".
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class IdVideoRequest {

    public IdVideoRequest() {

    }

    public IdVideoRequest (int id) {
        this.id = id;
    }

    @SerializedName("idVideo")
    public int id;

}
