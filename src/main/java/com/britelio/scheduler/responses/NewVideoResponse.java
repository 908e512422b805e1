/*
 * Holds the fields Gson fills from a JSON reply keyed idUpload, status, error, idVideo,
 * serverAddress and link; a key absent from the JSON leaves its field null.
 */
package com.britelio.scheduler.responses;

import com.google.gson.annotations.SerializedName;

public class NewVideoResponse {
    @SerializedName("idUpload")
    public String idUpload;

    @SerializedName("status")
    public String status;
    @SerializedName("error")
    public String error;

    @SerializedName("idVideo")
    public String idVideo;

    @SerializedName("serverAddress")
    public String serverAddress;

    @SerializedName("link")
    public String link;
}
