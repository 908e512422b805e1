/*
 * Plain data holder for one audio track, with its category details, size, duration and provider
 * type code.
 */
package com.britelio.audio;

public class AudioItem {

    public String id;
    public String artist;
    public String title;
    public String nameCategory;
    public String idCategory;
    public String iconCategory;
    public int providerType;
    public int duration;
    public float sizeInMb;
    public int download;
    public String price;
    public String preview;

}
