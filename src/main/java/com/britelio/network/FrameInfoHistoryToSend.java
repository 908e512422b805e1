/*
 * Jackson payload that pairs a list of per-frame entries, under "history", with one audio
 * descriptor, under "audio". Both start non-null, and reset empties only the list while keeping
 * the audio.
 */
package com.britelio.network;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class FrameInfoHistoryToSend {
    @JsonProperty("history")
    private ArrayList<FrameInfoToSendServer> history;
    @JsonProperty("audio")
    private AudioParameterToSendServer audio;

    public FrameInfoHistoryToSend (){
        history=new ArrayList<FrameInfoToSendServer>();
        audio=new AudioParameterToSendServer();
    }

    public void reset(){
        history.clear();
    }

    public void add(FrameInfoToSendServer shootInfoToSend) {
        history.add(shootInfoToSend);
    }

    public void setAudio(AudioParameterToSendServer sAudio) {
        audio = sAudio;
    }

    /**
     * Returns the live list, so changes the caller makes appear in the serialized payload.
     */
    public ArrayList<FrameInfoToSendServer> getHistory() {
        return history;
    }

    public AudioParameterToSendServer getAudio() {
        return audio;
    }

}
