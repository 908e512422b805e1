/*
 * Gson model of the "search" object: the "query" string and a "data" object whose tracks list the
 * search reads.
 */
package com.britelio.napster;

import com.google.gson.annotations.SerializedName;

public class Search {
  @SerializedName("query") public String query;
  @SerializedName("data") public Data data;

  public Search(String query, Data data) {
    this.query = query;
    this.data = data;
  }
}
