/*
 * Jackson data holder for the audio part of an upload, whose annotated private fields serialize
 * under the keys audioPath, comeFrom and category. The empty constructor lets Jackson and
 * FrameInfoHistoryToSend create an instance before the setters fill it; until then both strings
 * are null and category is 0.
 */
package com.britelio.network;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AudioParameterToSendServer {
    @JsonProperty("audioPath")
    private String audioPath;
    @JsonProperty("comeFrom")
    private String comeFrom;
    @JsonProperty("category")
    private int category;

    public AudioParameterToSendServer() {}

    public AudioParameterToSendServer(String audioPath, String comeFrom, int category) {
        this.audioPath = audioPath;
        this.comeFrom = comeFrom;
        this.category = category;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getComeFrom() {
        return comeFrom;
    }

    public int getCategory() {
        return category;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
