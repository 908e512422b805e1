/*
 * Holds the reply fields that every subclass inherits from Gson parsing. isStatusOk is true only
 * for a non-null status equal to "ok" in any letter case, so "OK" passes and a missing status
 * fails.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName("sessionId")
    public String sessionId;
    @SerializedName("status")
    public String status;
    @SerializedName("text")
    public String text;

    public boolean isStatusOk() {
        return status == null ? false : status.equalsIgnoreCase("ok");
    }
}
