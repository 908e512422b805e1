/*
 * Persists a named filter with four float parameters attached to one Frame, and can export the
 * name and parameters as a Jackson-annotated value object for JSON. Parameters can be reached by
 * field or by number through getParam and setParam, which map 1 to 4 onto param1 to param4. The
 * copy constructor goes through the full constructor, so a duplicate keeps the frame, name, status
 * and parameters.
 */
package com.britelio.database.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A named filter with up to four parameters applied to a Frame.
 */
public class FrameFilter implements Serializable {

    /**
     * These are the status values; the class stores whatever int is set and does not check it
     * against them.
     */
    public static final int FRAME_FILTER_DRAFT = 0;
    public static final int FRAME_FILTER_ACTIVE = 1;
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(canBeNull = false)
    String name;

    @DatabaseField(canBeNull = true)
    int status;

    @DatabaseField(canBeNull = true)
    float param1;

    @DatabaseField(canBeNull = true)
    float param2;

    @DatabaseField(canBeNull = true)
    float param3;

    @DatabaseField(canBeNull = true)
    float param4;

    @DatabaseField(canBeNull = false, foreign = true)
    private Frame frame;

    /**
     * Drops the id, the status and the frame link, and exports only the name and the four
     * parameters.
     */
    public frameFilterJson getFilterJson() {
        return new frameFilterJson(getName(), param1, param2, param3, param4);
    }

    /**
     * The annotations fix the JSON field names, so renaming the Java fields does not change the
     * output.
     */
    public static class frameFilterJson {
        @JsonProperty("name")
        String name;
        @JsonProperty("param1")
        float param1;
        @JsonProperty("param2")
        float param2;
        @JsonProperty("param3")
        float param3;
        @JsonProperty("param4")
        float param4;

        public frameFilterJson() {
        }

        public frameFilterJson(String name, float param1, float param2, float param3, float param4) {
            this.name = name;
            this.param1 = param1;
            this.param2 = param2;
            this.param3 = param3;
            this.param4 = param4;
        }

    }

    public FrameFilter() {
    }

    /**
     * The Frame reference is shared with the original, not cloned, and the id stays unset, so the
     * copy gets a new generated id when it is stored.
     */
    public FrameFilter(FrameFilter frameFilter) {
        this(frameFilter.getFrame(), frameFilter.getName(), frameFilter.status, frameFilter.param1, frameFilter.param2, frameFilter.param3, frameFilter.param4);
    }

    public FrameFilter(Frame frame, String name, int status, float p1, float p2, float p3, float p4) {

        this.frame = frame;
        this.name = name;
        this.status = status;
        this.param1 = p1;
        this.param2 = p2;
        this.param3 = p3;
        this.param4 = p4;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Frame getFrame() {
        return frame;
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
    }

    /**
     * Any pnum outside 1 to 4 returns 0, so getParam(5) gives 0 even when every parameter is
     * nonzero.
     */
    public float getParam(int pnum) {
        float valueParam = 0;
        switch (pnum) {
            case 1:
                valueParam = param1;
                break;
            case 2:
                valueParam = param2;
                break;
            case 3:
                valueParam = param3;
                break;
            case 4:
                valueParam = param4;
                break;
        }
        return valueParam;
    }

    /**
     * Any pnum outside 1 to 4 is ignored, with no error.
     */
    public void setParam(int pnum, float valuep) {
        switch (pnum) {
            case 1:
                param1 = valuep;
                break;
            case 2:
                param2 = valuep;
                break;
            case 3:
                param3 = valuep;
                break;
            case 4:
                param4 = valuep;
                break;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


}
