/*
 * Stand-in for the Napster SDK's Track (com.napster.cedar is not served): the track fields that
 * Gson fills from the music service's JSON.
 */
package com.napster.cedar.player.data;

public class Track {
    public String id;
    public String albumId;
    public int playbackSeconds;
    public String previewURL;
    public String name;
    public String artistName;
}
