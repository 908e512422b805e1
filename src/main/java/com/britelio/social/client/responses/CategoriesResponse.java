/*
 * Holds a server reply whose "category" array Gson deserializes into list, next to the inherited
 * status fields.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;
import com.britelio.social.client.models.CategoryModel;

import java.util.List;

public class CategoriesResponse extends BaseResponse {
    @SerializedName("category")
    public List<CategoryModel> list;
}
