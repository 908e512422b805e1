/*
 * Chooses one of four sp text sizes for a TextView from a ratio: text length plus start padding in
 * dp, divided by the view's width in dp, times 100. Higher ratios, meaning more text per width,
 * get smaller sizes. Display metrics are read once in the constructor and reused for every
 * conversion.
 */
package com.britelio.interactivevideo.views.textutils;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.TextView;

class TextResizer {
    private static final int TEXT_VERY_SMALL = 11;
    private static final int TEXT_SMALL = 14;
    private static final int TEXT_MEDIUM= 18;
    private static final int TEXT_LARGE = 21;

    /**
     * These are inclusive upper bounds for the ratio; anything above BREAKPOINT_SMALL falls
     * through to TEXT_VERY_SMALL.
     */
    private static final float BREAKPOINT_LARGE = 11.5f;
    private static final float BREAKPOINT_MEDIUM = 14.5f;
    private static final float BREAKPOINT_SMALL = 16.5f;

    private static final String TAG = "TextResizer";

    private DisplayMetrics outMetrics;

    TextResizer(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
    }

    int adaptTextSize(@NonNull String text, @NonNull TextView container) {

        int textSize;
        int len = text.length();
        float dpWidth = pixelToDp(container.getWidth());
        Log.d(TAG, "dpWidth: "+dpWidth);
        float dpPadding = pixelToDp(container.getPaddingStart());
        Log.d(TAG, "dpPadding: "+dpPadding);
        // Example: len 4, padding 16 dp and width 300 dp give 20/300*100 ≈ 6.7, so TEXT_LARGE. A
        // width of 120 dp gives about 16.7, so TEXT_VERY_SMALL. A width of 0 yields Infinity or
        // NaN rather than an exception, and both reach the final else.
        float ratio = (len+dpPadding)/dpWidth*100;
        Log.d(TAG, "Ratio: "+ratio);


        if(isInRange(ratio, 0, BREAKPOINT_LARGE)) {
            textSize = TEXT_LARGE;
        } else if(ratio > BREAKPOINT_LARGE && ratio <= BREAKPOINT_MEDIUM) {
            textSize = TEXT_MEDIUM;
        } else if (ratio > BREAKPOINT_MEDIUM && ratio <= BREAKPOINT_SMALL) {
            textSize = TEXT_SMALL;
        } else {
            textSize = TEXT_VERY_SMALL;
        }


        return textSize;
    }


    private boolean isInRange(float elem, float inf, float sup) {
        return elem>=inf && elem<=sup;
    }

    /**
     * This divides by physical horizontal dpi over 160. For example, with xdpi 320, 600 px becomes
     * 300.
     */
    private float pixelToDp(int px) {
        return px / (outMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT );
    }

}
