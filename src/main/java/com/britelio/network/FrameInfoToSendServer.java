/*
 * Jackson model of one frame entry in an upload history: image, frame and album names, a list of
 * FrameFilter.frameFilterJson items, and a delay. The annotations let Jackson read the private
 * fields directly, so albumName is still written even though it has no accessor.
 */
package com.britelio.network;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.britelio.database.data.FrameFilter;

import java.util.List;

public class FrameInfoToSendServer {

    @JsonProperty("imageName")
    private String imageName;
    @JsonProperty("frameName")
    private String frameName;
    @JsonProperty("albumName")
    private String albumName;
    /**
     * frameFilterList and delay have package access, so code in this package can change them
     * without the setters.
     */
    @JsonProperty("frameFilterList")
    List<FrameFilter.frameFilterJson> frameFilterList;
    /**
     * Written as a JSON number; its unit is whatever the caller supplies, and this class does not
     * convert it.
     */
    @JsonProperty("delay")
    long delay;

    public FrameInfoToSendServer(){

    }
    public FrameInfoToSendServer(String imageName, String frameName, String albumName, List<FrameFilter.frameFilterJson> frameFilterList, long delay) {
        this.imageName = imageName;
        this.frameName = frameName;
        this.albumName = albumName;
        this.frameFilterList = frameFilterList;
        this.delay = delay;
    }

    public String getImageName() {
        return imageName;
    }

    public List<FrameFilter.frameFilterJson> getFrameFilterList() {
        return frameFilterList;
    }

    public long getDelay() {
        return delay;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setframeFilterList(List<FrameFilter.frameFilterJson> frameFilterList) {
        this.frameFilterList = frameFilterList;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public String getFrameName() { return frameName; }
}
