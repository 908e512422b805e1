/*
 * Holds the reply to a sign call as Gson reads it from the JSON keys status, sessionId and userId.
 * status and userId are boxed Integers that stay null when their keys are absent, so unboxing them
 * can throw.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

public class SignResponse {
    @SerializedName("status")
    private Integer status = null;
    @SerializedName("sessionId")
    private String sessionId = null;
    @SerializedName("userId")
    private Integer userId = null;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
