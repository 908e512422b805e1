package com.britelio.view.utils;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

public class CameraUtils {
    private final static String TAG = "CameraUtils";
    /**
     * Returns the supported preview size of 1920x1080 or 1280x720 chosen below, or the last
     * supported size when the camera lacks it. An empty list throws.
     */
    public static Camera.Size choosePreviewMaxSize(Camera.Parameters parms) {
        parms.getPreviewFormat();
        parms.getSupportedPictureFormats();

        Camera.Size ppsfv = parms.getPreferredPreviewSizeForVideo();
        if (ppsfv != null) {
            Log.d(TAG, "Camera preferred preview size for video is " +
                    ppsfv.width + "x" + ppsfv.height);
        }

        parms.getSupportedPreviewSizes();
        List<Camera.Size> list = parms.getSupportedPreviewSizes();
        Camera.Size max = list.get(list.size()-1);

        // Both dimensions must exceed the limit: 3840x2160 becomes 1920x1080, while 1920x1080
        // becomes 1280x720.
        int width, height;
        if(max.width>1920 && max.height>1080){
            width = 1920;
            height = 1080;
        }else {
            width = 1280;
            height = 720;
        }
        for (Camera.Size size : list) {
            if (size.width == width && size.height == height) {
                return size;
            }
        }
        return max;
    }


}
