/*
 * Holds picture pack details, extending the pack model with a thumbnail list, a portrait flag and
 * a picture count.
 */
package com.britelio.social.client.responses;

import com.google.gson.annotations.SerializedName;
import com.britelio.social.client.models.DownloadPackModel;
import com.britelio.social.client.models.ThumbModel;

import java.util.List;

public class PicturePackDetailResponse extends DownloadPackModel {
    @SerializedName("imgThumb")
    public List<ThumbModel> list;
    @SerializedName("isPortrait")
    public boolean isPortrait;
    @SerializedName("picturesNumber")
    public int picturesNumber;

    /**
     * For portrait packs, removes the last two thumbnails. The list must be non-null and hold at
     * least two entries, and every call trims two more, so it belongs once after parsing.
     */
    public void updateListThumb() {

        if (isPortrait) {
            list.remove(list.size() - 1);
            list.remove(list.size() - 1);
        }

    }
}
