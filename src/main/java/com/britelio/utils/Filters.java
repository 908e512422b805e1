/*
 * Holds process-wide flags, keyed by five filter names, that record whether each filter has been
 * applied, plus a helper that rotates a bitmap. The flags live in one static map, so every caller
 * reads and changes the same state, and clear puts it back to what the static block sets up.
 */
package com.britelio.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.util.HashMap;

public class Filters {
    public static final String ZOOM = "zoom";
    public static final String ROTATE = "rotate";
    public static final String EXPOSURE = "exposure";
    public static final String BLUR = "blur";
    public static final String SHUTTER = "shutter";

    public static final boolean RIGHT_ORDER = true;

    public static final float[] zoomFactor = {
            1.0f, 2.0f, 3.5f, 5.0f, 4.0f, 3.0f, 2.5f, 1.8f, 1.3f,
    };

    /**
     * Starts with the five name keys, all false; isApplied unboxes the stored value, so only keys
     * present in the map may be asked for.
     */
    public static HashMap<String, Boolean> appliedFilter = new HashMap<String, Boolean>();

    static {
        appliedFilter.put(ZOOM, false);
        appliedFilter.put(ROTATE, false);
        appliedFilter.put(EXPOSURE, false);
        appliedFilter.put(BLUR, false);
        appliedFilter.put(SHUTTER, false);
    }

    public static boolean isApplied(String filter) {
        return appliedFilter.get(filter);
    }

    public static void clear() {
        appliedFilter.put(ZOOM, false);
        appliedFilter.put(ROTATE, false);
        appliedFilter.put(EXPOSURE, false);
        appliedFilter.put(BLUR, false);
        appliedFilter.put(SHUTTER, false);
    }

    public static Bitmap rotate(Bitmap mBackgroundBitmap,float angle){
        Log.v("filter", "ROTATE! degrees:"+angle+" - size:"+ mBackgroundBitmap.getWidth()+"x"+ mBackgroundBitmap.getHeight());

        int w = mBackgroundBitmap.getWidth();
        int h = mBackgroundBitmap.getHeight();

        Matrix m = new Matrix();
        // Rotates about the bitmap's centre (halved width and height); createBitmap with this
        // matrix returns a bitmap sized to the rotated bounds, so 90 degrees on 400x300 gives
        // 300x400, and true turns on filtering.
        m.setRotate(angle, (mBackgroundBitmap.getWidth() >> 1), (mBackgroundBitmap.getHeight() >> 1));

        mBackgroundBitmap = Bitmap.createBitmap(mBackgroundBitmap, 0, 0, w, h, m, true);

        return mBackgroundBitmap;
    }

}
