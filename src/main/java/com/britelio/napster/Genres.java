/*
 * Gson model for the genre listing reply: the "genres" array maps to a final list of Genre.
 */
package com.britelio.napster;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Genres {
  @SerializedName("genres") public final List<Genre> genres;

  public Genres(List<Genre> genres) {
    this.genres = genres;
  }
}
