/*
 * Carries the reply to a package download as Gson reads it. The JSON key albumName fills name and
 * path fills downloadPath, while audioPath keeps its own key. Any key missing from the JSON leaves
 * its field null.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

public class DownloadPackageResponse {
    @SerializedName("albumName")
    private String name = null;
    @SerializedName("path")
    private String downloadPath = null;
    @SerializedName("audioPath")
    private String audioPath = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }
}
