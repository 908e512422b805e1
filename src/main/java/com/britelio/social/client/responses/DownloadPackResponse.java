/*
 * Holds a standalone reply without the BaseResponse status check. albumname is read from
 * "albumName", next to path, audioPath and error.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;

public class DownloadPackResponse{
    @SerializedName("albumName")
    public String albumname;
    @SerializedName("path")
    public String path;
    @SerializedName("error")
    public String error;
    @SerializedName("audioPath")
    public String audioPath;
}
