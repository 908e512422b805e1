/*
 * Stand-in for the audio-crop library's entry point (net.telvilia.audiocroplib is not served):
 * where CropActivity goes when the crop is done.
 */
package net.telvilia.audiocroplib;

public class AudioCropLib {
    public static String returnActivityClassName;
}
