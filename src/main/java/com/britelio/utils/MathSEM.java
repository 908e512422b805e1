/*
 * Sizing math for 16:9 landscape output: the height that matches a width, a centred 16:9 crop
 * given as fractions of the source, and a downscaled size for large images. Crop and Coordinate
 * are plain value holders, and MathSEMportrait reuses Crop.
 */
package com.britelio.utils;

import android.graphics.Point;

import com.google.android.gms.vision.face.Face;

import java.util.List;

public class MathSEM {

    public static final float ASPECT_RATIO  = 16f/9f;
    public static final float ASPECT_RATIO_INV  = 1f/ASPECT_RATIO;
    public static final int   THUMB_WIDTH   = 640 ;
    public static final int   THUMB_HEIGHT  = 360 ;
    public static final int   MAX_VIDEO_WIDTH   = 1280 ;
    public static final int   MAX_VIDEO_HEIGHT  = 720 ;

     // Calculate the height that complements the "width" to generate a 16:9 window.
    public static int getWideHeight(int width){

        // Truncates toward zero: 1000 gives 562.5, returned as 562.
        return (int) (width * ASPECT_RATIO_INV);

    }

    // Centered 16:9 crop, as fractions of the given width and height.
    public static Crop getWideCrop(float width, float height, List<Face> facesDetection) {

        Crop data       = new Crop();
        float aspect    = width/height;

        // Sources no wider than 16:9 keep full width and lose top and bottom: 1000x1000 gives h
        // 562.5, y1 0.21875, y2 0.78125. Wider sources keep full height: 1920x800 gives w about
        // 1422.2, x1 about 0.1296, x2 about 0.8704.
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
            float x2_px     = width-x1_px;
            data.x2         = x2_px/width;
        }

        return data;
    }

    public static Point calculateScaledSize( int orWidth     ,
                                             int orHeight    ,
                                             int reqWidth    ,
                                             int reqHeight   ){
        Point size = new Point( orWidth , orHeight );
        // The size changes only when both sides exceed the request. Portrait fixes the width at
        // THUMB_WIDTH, so 3000x4000 becomes 640x853; otherwise the height becomes reqHeight, so
        // 4000x3000 against 720 gives 960x720.
        if(orHeight > reqHeight && orWidth > reqWidth){
            if( orWidth < orHeight ){ // Portrait orientation
                size.x = THUMB_WIDTH;
                size.y = Math.round((float)(orHeight*size.x)/orWidth);
            } else {
                size.y = reqHeight;
                size.x = Math.round((float)(orWidth*size.y)/orHeight);
            }
        }
        return size;
    }

    public static class Coordinate {
        public float x = 0;
        public float y = 0;
        public void set(float x, float y){
            this.x = x;
            this.y = y;
        }
    }

    public static class Crop {
        public float x1 = 0;
        public float y1 = 0;
        /**
         * Defaults 0, 0, 1, 1 cover the whole frame.
         */
        public float x2 = 1;
        public float y2 = 1;
    }

}
