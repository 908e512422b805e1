package com.britelio.camera.graphic;

import java.util.Arrays;
import java.util.List;

/**
 * A sticker of the camera: one overlay picture, or several shown in turn at fps, and optionally a
 * colour look-up table applied under it.
 */
public class Sticker {

    /** What a shot records of its sticker, as JSON beside the picture. */
    public static class StickerModel {
        public int filterPosition;
        public int frameIndex;

        @Override
        public String toString() {
            return "StickerModel{filterPosition=" + filterPosition + ", frameIndex=" + frameIndex + "}";
        }
    }

    private final List<Integer> resources;
    private final int lutId;
    private final int fps;

    public Sticker(int lutId, int fps, Integer... resources) {
        this.resources = Arrays.asList(resources);
        this.lutId = lutId;
        this.fps = fps;
    }

    public boolean isAnimated() {
        return resources.size() > 1;
    }

    public boolean hasLUT() {
        return lutId != 0;
    }

    public int getLutID() {
        return lutId;
    }

    public List<Integer> getResources() {
        return resources;
    }

    public int getResource(int index) {
        return resources.get(index);
    }

    public int getFps() {
        return fps;
    }
}
