/*
 * Wraps a Google Play Services Vision face detector set up for fast, untracked detection of every
 * face, not just the most prominent one. detectFromBitmap wraps a bitmap in a frame and returns
 * the faces found, reusing one list across calls. release frees the detector and ends its use.
 */
package com.britelio.view.logic.facedetection;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectorHandler {
    private Context applicationContext;
    private FaceDetector detector;
    /**
     * Cleared and refilled by each detection, so a list that was returned earlier changes on the
     * next call.
     */
    private List<Face> faceList;
    public FaceDetectorHandler(Context c){
        applicationContext = c;

        detector = new FaceDetector.Builder(applicationContext)
                .setTrackingEnabled(false)
                .setMode(FaceDetector.FAST_MODE)
                .setProminentFaceOnly(false)
                .build();
        faceList = new ArrayList<Face>();
    }

    public List<Face> detectFromBitmap (Bitmap bmp){
        Frame frame = new Frame.Builder().setBitmap(bmp).build();
        SparseArray <Face> faces = null;
        // When the detector is not operational, or detection throws an Error, faces stays null and
        // an empty list is returned.
        try {
            if (detector.isOperational())
                faces = detector.detect(frame);
        }
        catch (Error e){
            Log.e("tieFace", Log.getStackTraceString(e));
        }
        faceList.clear();
        if (faces != null) {
            for (int i = 0 ; i < faces.size(); i++) {
                Face f = faces.valueAt(i);
                faceList.add(f);
            }
        }
        return faceList;
    }

    public void release(){
        detector.release();
    }
}
