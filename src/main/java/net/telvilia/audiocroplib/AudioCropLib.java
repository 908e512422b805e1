package net.telvilia.audiocroplib;

/**
 * The audio-crop library: where CropActivity goes when the crop is done.
 */
public class AudioCropLib {
    public static String returnActivityClassName;
}
