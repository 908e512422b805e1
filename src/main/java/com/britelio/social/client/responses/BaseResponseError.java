/*
 * Has the same status and text fields as BaseResponse, but no sessionId and no inheritance from
 * it. isStatusOk uses the same null-safe, case-insensitive "ok" test.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;

public class BaseResponseError {

    @SerializedName("status")
    public String status;

    @SerializedName("text")
    public String text;

    public boolean isStatusOk() {
        return status == null ? false : status.equalsIgnoreCase("ok");
    }
}
