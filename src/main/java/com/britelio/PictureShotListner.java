package com.britelio;

/**
 * Told by the camera view when the shutter fires and when the picture has been taken.
 */
public interface PictureShotListner {
    void applyEffects();

    void pictureTaken();
}
