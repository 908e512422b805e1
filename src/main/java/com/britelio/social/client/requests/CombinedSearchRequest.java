/*
 * Request body for a search. The constructor stores wordToSearch in query, which Gson writes under
 * "inputString" next to "sessionId".
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class CombinedSearchRequest {

    @SerializedName("inputString")
    public String query;

    @SerializedName("sessionId")
    public String sessionId;

    public CombinedSearchRequest () {

    }

      public CombinedSearchRequest(String wordToSearch, String sessionId) {
        this.query = wordToSearch;
        this.sessionId = sessionId;
    }

}
