/*
 * Wraps one email address. The field has no @SerializedName, so its JSON key follows the Gson
 * naming in use.
 */
package com.britelio.social.client.requests;

public class EmailRequest {


    public EmailRequest (String email) {
        this.email = email;
    }

    public String email;

}
