/*
 * Request body naming a banner and a session. idBanner is an int here, although BannerModel holds
 * idBanner as a String, so callers must convert it.
 */
package com.britelio.social.client.requests;

import com.google.gson.annotations.SerializedName;

public class IncreaseBannerClickRequest {

    @SerializedName("idBanner")
    public int idBanner;

    @SerializedName("sessionId")
    public String sessionId;

    public IncreaseBannerClickRequest() {

    }

     public IncreaseBannerClickRequest(int idBanner, String sessionId) {
         this.idBanner = idBanner;
         this.sessionId = sessionId;
     }
}
