/*
 * Camera preview view: it owns a SurfaceView and starts the CameraSource on it once the source has
 * been given and the surface exists, whichever comes last. isPermissionGranted checks the camera
 * permission. When it asks for it, the hosting activity must pass its permission result to
 * onRequestPermissionsResult, which then runs the stored callback. The view's context must be an
 * Activity for the request to be made.
 */
package com.britelio.camera.camerasource;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Shows what the camera sees, once the camera permission is granted.
 */
public class CameraSourcePreview extends FrameLayout implements SurfaceHolder.Callback {
    private static final int REQUEST_CAMERA = 2001;
    private final SurfaceView surfaceView;
    private boolean surfaceAvailable = false;
    private CameraSource cameraSource;
    private Runnable onGranted;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView);
    }

    /** True when the camera may be used; otherwise it may ask, and runs onGranted once allowed. */
    public boolean isPermissionGranted(boolean requestIfMissing, Runnable onGranted) {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (requestIfMissing) {
            // The callback is kept until a later grant; a newer request replaces it.
            this.onGranted = onGranted;
            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for this request code runs the callback; a denial, or an empty result as
        // when the request is cancelled, does nothing.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && onGranted != null) {
            onGranted.run();
        }
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        // If the surface is not ready yet, surfaceCreated starts the camera later.
        if (surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
        }
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceAvailable = true;
        if (cameraSource != null) {
            try {
                // A failure to start the preview here is only printed and not passed on.
                cameraSource.start(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes here; stopping or releasing the camera is left to stop and to
        // whoever owns the CameraSource.
        surfaceAvailable = false;
    }
}
