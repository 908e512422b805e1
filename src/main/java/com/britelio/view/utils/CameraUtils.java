package com.britelio.view.utils;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

public class CameraUtils {
    private final static String TAG = "CameraUtils";
    /**
     * Returns the last supported preview size with its fields overwritten, not a size taken from
     * the list as is. An empty list throws.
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

        // Both dimensions must exceed the limit: 3840x2160 becomes 1920x1280, while 1920x1080
        // becomes 1280x720.
        if(max.width>1920 && max.height>1080){
            max.width = 1920;
            max.height = 1280;
        }else {
            max.width = 1280;
            max.height = 720;
        }
        return max;
    }


}
