/*
 * Request body holding only a language value, sent under the JSON key "language".
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class LanguageRequest {

    public LanguageRequest() {

    }

    public LanguageRequest (String language) {
        this.language = language;
    }


    @SerializedName("language")
    public String language;
}
