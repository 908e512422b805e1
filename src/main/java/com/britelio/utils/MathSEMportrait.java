/*
 * Portrait counterpart of MathSEM for 9:16 output, returning a MathSEM.Crop; the constants swap
 * the landscape ones, and calculateScaledSize follows MathSEM's rule.
 */
package com.britelio.utils;

import android.graphics.Point;

import com.google.android.gms.vision.face.Face;

import java.util.List;

public class MathSEMportrait {

    public static final float ASPECT_RATIO  = 9f/16f;
    public static final float ASPECT_RATIO_INV  = 1f/ASPECT_RATIO;
    public static final int   THUMB_WIDTH   = 360 ;
    public static final int   THUMB_HEIGHT  = 640 ;
    public static final int   MAX_VIDEO_WIDTH   = 720 ;
    public static final int   MAX_VIDEO_HEIGHT  = 1280 ;

    // Calculate the height that complements the "width" to generate a 9:16 window.
    public static int getWideHeight(int width){
        // Multiplies by 16/9 and truncates: 720 gives 1280.
        return (int) (width * ASPECT_RATIO_INV);
    }

    // Centered 9:16 crop, as fractions of the given width and height.
    public static MathSEM.Crop getWideCrop(float width, float height, List<Face> facesDetection) {

        MathSEM.Crop data = new MathSEM.Crop();
        float aspect = width/height;

        // Sources no wider than 9:16 keep full width: 720x1600 gives a band 1280 high, y1 0.1, y2
        // 0.9. Wider ones keep full height: 1080x1080 gives w 607.5, x1 0.21875, x2 0.78125.
        if(aspect <= ASPECT_RATIO) {
            float h         = width * ASPECT_RATIO_INV;
            data.x1         = 0;
            float y1_px     = (height-h)/2;
            data.y1         = y1_px/height;
            data.x2         = 1;
            float y2_px     = height-y1_px;
            data.y2         = y2_px/height;
        } else {
            float w         = height * ASPECT_RATIO;
            data.y1         = 0;
            float x1_px     = (width-w)/2;
            data.x1         = x1_px/width;
            data.y2         = 1;
            float x2_px     = x1_px+w;
            data.x2         = x2_px/width;
        }

        return data;
    }

    public static Point calculateScaledSize( int orWidth     ,
                                             int orHeight    ,
                                             int reqWidth    ,
                                             int reqHeight   ){
        Point size = new Point( orWidth , orHeight );
        // The size changes only when both sides exceed the request; the portrait branch uses
        // MathSEM.THUMB_WIDTH, which is 640, so 3000x4000 against 720x1280 becomes 640x853, while
        // landscape 4000x3000 becomes 1707x1280.
        if(orHeight > reqHeight && orWidth > reqWidth){
            if( orWidth < orHeight ){ // Portrait orientation
                size.x = MathSEM.THUMB_WIDTH;
                size.y = Math.round((float)(orHeight*size.x)/orWidth);
            } else {
                size.y = reqHeight;
                size.x = Math.round((float)(orWidth*size.y)/orHeight);
            }
        }
        return size;
    }

}
