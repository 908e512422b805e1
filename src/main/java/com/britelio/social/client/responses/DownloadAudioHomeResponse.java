/*
 * Holds a reply that Gson fills with two audio lists, keyed "lastAudio" and "popularAudio". It
 * also has a list of audio categories read from the JSON key "category".
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;
import com.britelio.social.client.models.AudioCategoryModel;
import com.britelio.social.client.models.DownloadAudioModel;

import java.util.List;

public class DownloadAudioHomeResponse extends BaseResponse {

    @SerializedName("lastAudio")
    public List<DownloadAudioModel> lastAudio;

    @SerializedName("popularAudio")
    public List<DownloadAudioModel> popularAudio;

    @SerializedName("category")
    public List<AudioCategoryModel> categories;

}
