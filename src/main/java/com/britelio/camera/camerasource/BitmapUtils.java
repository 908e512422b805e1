/*
 * Bitmap helpers for the camera: turning and mirroring shots, decoding resources or JPEG bytes at
 * a reduced size, and re-applying a sticker. A sticker is applied by copying the picture, mapping
 * its colours through the sticker's look-up table if it has one, then drawing the sticker frame
 * stretched over it. applyFilterFromJson rebuilds the same result from the sticker position and
 * frame index saved with a shot. Those positions index StickerFactory's list.
 */
package com.britelio.camera.camerasource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.britelio.camera.graphic.Sticker;
import com.britelio.camera.graphic.StickerFactory;
import com.google.gson.Gson;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/**
 * The picture work of the camera: turning, decoding at a size, stickers and colour look-up tables.
 */
public class BitmapUtils {
    /** A look-up table is 8 x 8 tiles of 64 x 64: blue picks the tile, red the column, green the row. */
    private static final int LUT_LEVELS = 64;
    private static final int LUT_TILES = 8;

    /**
     * Returns the same bitmap when there is nothing to do and a new one otherwise, so a caller may
     * get its input back.
     */
    public static Bitmap transformBitmap(Bitmap bitmap, int rotationDegrees, boolean flipHorizontal) {
        if (rotationDegrees == 0 && !flipHorizontal) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // The rotation comes before the mirror, so the flip is along the turned picture's
        // horizontal axis.
        matrix.postRotate(rotationDegrees);
        if (flipHorizontal) {
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Maps every pixel of target, in place, through the look-up table. */
    public static void applyLutToBitmap(Bitmap target, Bitmap lut) {
        int width = target.getWidth();
        int height = target.getHeight();
        int[] pixels = new int[width * height];
        target.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] table = new int[lut.getWidth() * lut.getHeight()];
        lut.getPixels(table, 0, lut.getWidth(), 0, 0, lut.getWidth(), lut.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Each 0-255 channel is scaled to a level from 0 to 63; for example red 255 gives 63,
            // and blue 200 gives 12600 / 255, truncated to 49.
            int r = ((p >> 16) & 0xff) * (LUT_LEVELS - 1) / 255;
            int g = ((p >> 8) & 0xff) * (LUT_LEVELS - 1) / 255;
            int b = (p & 0xff) * (LUT_LEVELS - 1) / 255;
            // Blue 49 picks tile column 49 % 8 = 1 and tile row 49 / 8 = 6, so with red 63 and
            // green 0 the entry sits at x = 64 + 63 = 127, y = 384.
            int x = (b % LUT_TILES) * LUT_LEVELS + r;
            int y = (b / LUT_TILES) * LUT_LEVELS + g;
            // Only the colour comes from the table; the original alpha is kept.
            pixels[i] = (p & 0xff000000) | (table[y * lut.getWidth() + x] & 0x00ffffff);
        }
        target.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** A new picture: base with overlay stretched over it. */
    public static Bitmap overlay(Bitmap base, Bitmap overlay) {
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        // A null source rectangle takes all of overlay, scaled to cover the whole result.
        new Canvas(result).drawBitmap(overlay, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        return result;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources resources, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so no pixels are allocated before the sample size is
        // known.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    public static Bitmap decodeSampledBitmapFromResource(byte[] jpeg, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    /** The largest power of two that keeps both sides at least as big as asked. */
    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        // For example a 4000 x 3000 source asked for 1000 x 700 goes 1, 2, 4 and stops, since 4000
        // / 8 = 500 is under 1000; it decodes at 1000 x 750.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    /** Applies again the sticker that a shot's JSON file records. */
    public static Bitmap applyFilterFromJson(Context context, Bitmap bitmap, String stickerJsonPath) {
        try (Reader reader = new FileReader(stickerJsonPath)) {
            Sticker.StickerModel model = new Gson().fromJson(reader, Sticker.StickerModel.class);
            Sticker sticker = StickerFactory.getStickerList().get(model.filterPosition);
            // An animated sticker uses the frame the shot recorded; a still one uses its only
            // frame.
            Bitmap frame = decodeSampledBitmapFromResource(context.getResources(),
                    sticker.getResource(sticker.isAnimated() ? model.frameIndex : 0), bitmap.getWidth(), bitmap.getHeight());
            return applyFilterToBitmap(context, bitmap, model, frame);
        } catch (IOException e) {
            return bitmap;
        }
    }

    /** The sticker's look-up table, if it has one, then its frame over the picture. */
    public static Bitmap applyFilterToBitmap(Context context, Bitmap bitmap, Sticker.StickerModel model, Bitmap stickerFrame) {
        Sticker sticker = StickerFactory.getStickerList().get(model.filterPosition);
        // Works on a mutable copy, so the caller's bitmap is not changed.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (sticker.hasLUT()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Unscaled decoding keeps the table at its real pixel size, which the tile indexing
            // relies on; density scaling would move every lookup.
            options.inScaled = false;
            applyLutToBitmap(result, BitmapFactory.decodeResource(context.getResources(), sticker.getLutID(), options));
        }
        return overlay(result, stickerFrame);
    }
}
