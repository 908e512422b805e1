/*
 * Singleton cache of bitmaps decoded from drawable resources, keyed by resource id. The first
 * request for an id decodes it, and later requests return the same Bitmap. A null decode result
 * counts as missing, so that id is decoded again next time.
 */
package com.britelio.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

public class LutCache {

    private static LutCache instance;
    private static Map<Integer, Bitmap> lutMap;

    public static LutCache getInstance() {
        if (instance == null) {
            instance = new LutCache();
        }

        return instance;
    }

    private LutCache() {
        lutMap = new HashMap<>();
    }

    public Bitmap getLut(Context context, int lutNumber) {
        Bitmap lut = lutMap.getOrDefault(lutNumber, null);

        if (lut == null) {
            lut = BitmapFactory.decodeResource(context.getResources(), lutNumber);
            lutMap.put(lutNumber, lut);
        }

        return lut;
    }

}
