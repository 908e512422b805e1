package com.britelio.camera.camerasource;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The device camera behind the camera page: it previews into a surface and takes pictures. The
 * sticker's colour look-up table is kept for the shot; the live preview is shown as it comes.
 */
public class CameraSource {
    private final Activity activity;
    private final GraphicOverlay overlay;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Camera camera;
    private Bitmap lutFilter;

    public CameraSource(Activity activity, GraphicOverlay overlay) {
        this.activity = activity;
        this.overlay = overlay;
    }

    /** 0 for the back camera, 1 for the front one. */
    public void setFacing(int facing) {
        this.facing = facing;
    }

    public synchronized void start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        camera = Camera.open(cameraId());
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    private int cameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return 0;
    }

    public synchronized void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback jpeg) {
        if (camera != null) {
            camera.takePicture(shutter, null, jpeg);
        }
    }

    public void setLutFilter(Bitmap lut) {
        lutFilter = lut;
    }

    public void removeLutFilter() {
        lutFilter = null;
    }

    /** Turns the torch on or off; false when the camera has none. */
    public synchronized boolean handleFlashLight(boolean on) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (modes == null || !modes.contains(mode)) {
            return false;
        }
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
        return true;
    }

    public synchronized void stop() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public synchronized void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
