/*
 * Stand-in for Google's mobile-vision FaceDetector (play-services-vision is not served): finds the
 * faces of a frame through the platform's android.media.FaceDetector. No tracking and no modes.
 */
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {
    public static final int FAST_MODE = 0;
    private static final int MAX_FACES = 10;

    /**
     * Always true in this stub, whereas the real detector reports false until its native library
     * is ready.
     */
    public boolean isOperational() {
        return true;
    }

    public SparseArray<Face> detect(Frame frame) {
        Bitmap source = frame.getBitmap();
        // The platform detector wants an RGB_565 bitmap of even width.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth() & ~1, source.getHeight(), Bitmap.Config.RGB_565);
        new android.graphics.Canvas(bitmap).drawBitmap(source, 0, 0, null);
        android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
        int count = new android.media.FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACES).findFaces(bitmap, found);
        SparseArray<Face> faces = new SparseArray<>();
        for (int i = 0; i < count; i++) {
            PointF middle = new PointF();
            found[i].getMidPoint(middle);
            float side = found[i].eyesDistance() * 2;
            // Each box here is a square twice the eye distance wide, centred on the eyes'
            // midpoint, rather than the real detector's own bounds.
            faces.put(i, new Face(new PointF(middle.x - side / 2, middle.y - side / 2), side, side));
        }
        return faces;
    }

    public void release() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean tracking) {
            return this;
        }

        public Builder setMode(int mode) {
            return this;
        }

        public Builder setProminentFaceOnly(boolean prominentOnly) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
