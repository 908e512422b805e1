package com.britelio.napster;

import com.google.gson.annotations.SerializedName;

import com.napster.cedar.player.data.Track;

import java.util.List;

/**
 * Wraps the "tracks" array of a playlist or a search.
 */
public class Tracks {
  @SerializedName("tracks") public final List<Track> tracks;

  public Tracks(List<Track> tracks) {
    this.tracks = tracks;
  }
}
