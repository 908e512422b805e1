/*
 * Holds a server reply whose "comment" array Gson deserializes into list, next to the inherited
 * status fields.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;
import com.britelio.social.client.models.CommentModel;

import java.util.List;

public class CommentsResponse extends BaseResponse {
    @SerializedName("comment")
    public List<CommentModel> list;

}
