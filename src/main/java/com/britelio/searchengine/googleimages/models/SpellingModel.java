/*
 * Gson model holding the correctedQuery string read from a JSON reply.
 */
package com.britelio.searchengine.googleimages.models;

import com.google.gson.annotations.SerializedName;

public class SpellingModel {

    @SerializedName("correctedQuery")
    public String correctedQuery;


}
