package com.britelio;

import android.util.Pair;

import com.britelio.framemanager.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The project being made: its pictures, its format, its audio and the recorded timing. SEM keeps
 * it and stores it as Gson JSON through PrefsUtils.
 */
public class BritelioProject {

    public enum Mode {NULL, EXPRESS, PRO}

    public List<ImageInfo> imageList = new ArrayList<>();
    /** Each frame shown during the performance with how long it was shown, in ms. */
    public ArrayList<Pair<ImageInfo, Long>> recorderInfo = new ArrayList<>();
    public SEM.FormatModality formatModality = SEM.FormatModality.UNKNOWN;
    public String title = "";
    public int coverIndex = 0;
    public String audioPath;
    public float audioStart = 0;
    public float audioEnd = 0;
    private String hashTag = "";
    private Mode mode = Mode.NULL;

    public SEM.FormatModality getFormatModality() {
        return formatModality;
    }

    public void setFormatModality(SEM.FormatModality formatModality) {
        this.formatModality = formatModality;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getHashTag() {
        return hashTag;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
