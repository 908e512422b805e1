/*
 * Fixed list of the camera's stickers and their thumbnails. A shot stores its sticker as a
 * position in this list, so entries may only be appended, never reordered or removed.
 */
package com.britelio.camera.graphic;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.britelio.R;
import com.britelio.camera.camerasource.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stickers that the camera offers, always in this order: shots store their position.
 */
public class StickerFactory {
    private static final int THUMB_SIZE = 96;
    private static final List<Sticker> STICKERS = Arrays.asList(
            new Sticker(0, 1, R.drawable.sticker_frame),
            new Sticker(0, 4, R.drawable.sticker_star_1, R.drawable.sticker_star_2),
            new Sticker(R.drawable.lut_grayscale, 1, R.drawable.sticker_corner));

    public static List<Sticker> getStickerList() {
        return STICKERS;
    }

    public static List<Bitmap> getFilterThumbsList(Resources resources) {
        List<Bitmap> thumbs = new ArrayList<>();
        for (Sticker sticker : STICKERS) {
            // Each thumbnail is the sticker's first frame, decoded down but kept at least 96
            // pixels on a side where the source is that big.
            thumbs.add(BitmapUtils.decodeSampledBitmapFromResource(resources, sticker.getResource(0), THUMB_SIZE, THUMB_SIZE));
        }
        return thumbs;
    }
}
