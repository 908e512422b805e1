/*
 * Top-level Gson model of a search reply; "meta" stays an untyped Object, while "search" leads to
 * search.data.tracks.
 */
package com.britelio.napster;

import com.google.gson.annotations.SerializedName;

public class SearchResults {
  @SerializedName("meta") public Object meta;
  @SerializedName("search") public Search search;

  public SearchResults(Object meta, Search search) {
    this.meta = meta;
    this.search = search;
  }
}
