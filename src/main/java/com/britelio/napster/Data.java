/*
 * Gson model for a "data" object whose "tracks" array becomes a list of player Track objects, held
 * in a final field.
 */
package com.britelio.napster;

import com.google.gson.annotations.SerializedName;
import com.napster.cedar.player.data.Track;

import java.util.List;

public class Data {
  @SerializedName("tracks") public final List<Track> tracks;

  public Data(List<Track> tracks) {
    this.tracks = tracks;
  }
}
