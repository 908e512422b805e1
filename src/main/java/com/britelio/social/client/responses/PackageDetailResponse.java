/*
 * Holds a reply carrying one package's name and category details in a nested object.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;

public class PackageDetailResponse extends BaseResponse {

    /**
     * It has no annotation, so Gson reads it from the key "packageDetail".
     */
    public PackageDetail packageDetail;

    public static class PackageDetail{

        @SerializedName("nameCategory")
        public String nameCategory;

        @SerializedName("name")
        public String name;

        @SerializedName("idCategory")
        public int idCategory;

        @SerializedName("colorCategory")
        public String colorCategory;

    }

}
