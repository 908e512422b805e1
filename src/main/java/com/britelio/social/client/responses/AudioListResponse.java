/*
 * Holds a server reply whose "audio" array Gson deserializes into list, next to the inherited
 * status fields.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;
import com.britelio.social.client.models.DownloadAudioModel;

import java.util.List;

public class AudioListResponse extends BaseResponse {
    @SerializedName("audio")
    public List<DownloadAudioModel> list;
}
