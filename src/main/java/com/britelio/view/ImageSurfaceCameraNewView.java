/*
 * Shows a live camera preview on a SurfaceView through the legacy android.hardware.Camera API,
 * takes still JPEG shots and hands them to the app through a producer-consumer queue.
 * requestSaveFrame takes a picture, and its JPEG callback queues a ShotInfo holding the bytes,
 * orientation code and camera id into bitmapToAddList, then notifies. run() waits on that same
 * list, dequeues shots in order and calls onPictureTaken. That method decodes, rotates and
 * downsizes the image for SEM's list, then writes the raw bytes to a file with EXIF tags.
 * setOrientation turns a device angle into an EXIF orientation code in orientationCamera, which
 * each capture copies when it starts.
 */
package com.britelio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.britelio.PictureShotListner;
import com.britelio.SEM;
import com.britelio.framemanager.ImageInfo;
import com.britelio.utils.Runner;
import android.util.Size;
import com.britelio.view.utils.CameraUtils;

import it.sephiroth.android.library.exif2.ExifInterface;
import it.sephiroth.android.library.exif2.ExifTag;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts both as the preview surface and as the Runnable whose run() loop consumes captured shots.
 */
public class ImageSurfaceCameraNewView extends SurfaceView implements Runnable, SurfaceHolder.Callback {
    private final static String LOGTAG = "ImageSurfaceCameraNew";
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private Context applicationContext;
    /**
     * EXIF orientation code (1, 3, 6 or 8) written by setOrientation; it starts at 0 and keeps its
     * last value when an angle falls outside every band.
     */
    public int orientationCamera;
    /**
     * Read once per pass of run(); the loop only stops after this is true and any pending wait has
     * been woken.
     */
    public boolean endTask = false;
    /**
     * Replaced in openCamera by the size CameraUtils picks from the camera's supported preview
     * sizes.
     */
    protected Size previewSize = new Size(1920, 1080);
    public boolean torch = false;
    /**
     * Holds a CameraInfo facing constant, not a camera index; openCamera searches for the first
     * camera with this facing.
     */
    private int mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Guards takePicture so two capture tasks never call it on the camera at the same time.
     */
    private final Object mCameraLock = new Object();

    /**
     * Only this constructor opens the camera, hands the consumer loop to Runner and registers the
     * surface and touch callbacks.
     */
    public ImageSurfaceCameraNewView(Context context) {
        super(context);
        applicationContext = context;
        // The camera is opened before the surface exists; the preview display is attached later,
        // when surfaceCreated calls refreshCamera.
        initCamera();
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        setOnTouchListener(new TouchSurfaceView());
    }

    public ImageSurfaceCameraNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageSurfaceCameraNewView(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initCamera() {
        openCamera();
        Runner.run(this);
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Reopens the camera from scratch, since openCamera releases any open one first, then binds it
     * to the holder with a fixed 90 degree display rotation. Failures are only logged, so the
     * preview may stay black without any error reaching the caller.
     */
    public void refreshCamera() {
        if (surfaceHolder.getSurface() == null) {
            // preview surface does not exist
            return;
        }
        try {
            openCamera();
            camera.setPreviewDisplay(surfaceHolder);
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (Exception e) {
            Log.d("View", "Error starting camera preview: " + e.getMessage());
        }
    }

    /**
     * Each band spans 10 degrees on either side of 0, 90, 180 or 270. Example: a back camera at 95
     * degrees gives code 3, while 45 degrees matches no band and leaves the previous code in
     * place.
     */
    public void setOrientation(int orientation) {
        if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {

            if (orientation > 350 || orientation <= 10) {
                orientationCamera = 6;

            }
            if (orientation > 80 && orientation <= 100) {
                orientationCamera = 3;

            }
            if (orientation > 170 && orientation <= 190) {
                orientationCamera = 8;

            }
            if (orientation > 260 && orientation <= 280) {
                orientationCamera = 1;

            }
        }
        // The front camera uses a different mapping, and on the device model matched by
        // Build.MODEL each of its four codes is replaced by another one.
        if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {

            if (orientation > 350 || orientation <= 10) {
                orientationCamera = 8;
                if (android.os.Build.MODEL.equals("Nexus 6P")) {
                    orientationCamera = 6;
                }

            }
            if (orientation > 80 && orientation <= 100) {
                orientationCamera = 3;
                if (android.os.Build.MODEL.equals("Nexus 6P")) {
                    orientationCamera = 1;
                }
            }

            if (orientation > 170 && orientation <= 190) {
                orientationCamera = 6;
                if (android.os.Build.MODEL.equals("Nexus 6P")) {
                    orientationCamera = 8;
                }
            }
            if (orientation > 260 && orientation <= 280) {
                orientationCamera = 1;
                if (android.os.Build.MODEL.equals("Nexus 6P")) {
                    orientationCamera = 3;
                }
            }
        }
    }

    public void onPause() {
        releaseCamera();
    }

    /**
     * Clears the preview callback before stopping and releasing. The notify wakes run() if it is
     * waiting on an empty queue, so it can re-check endTask. Nothing is notified when no camera is
     * open.
     */
    public synchronized void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            synchronized (bitmapToAddList) {
                bitmapToAddList.notify();
            }
        }
    }

    /**
     * Sets torch or off only if the camera lists that mode, otherwise it re-applies the parameters
     * unchanged. Any exception, including one from a null camera, is printed and swallowed. The
     * torch field is never updated here.
     */
    public void handleFlashLight(boolean valueFlash) {
        try {


            Camera.Parameters p = camera.getParameters();
            List<String> flashModes = p.getSupportedFlashModes();

            if (valueFlash) {
                // Turn on the flash
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
            } else {
                // Turn off the flash
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            }

            // Setting the camera parameters
            camera.setParameters(p);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the current orientationCamera into degrees for the current facing. Example: a back
     * camera with code 8 gives -90. For the front camera, codes 6 and 1 both give 90, and any
     * other code gives 0.
     */
    public float getRotationFromOrientation() {

        float rotation = 0;

        if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            if (orientationCamera == 8) {
                rotation = -90;
            }
            if (orientationCamera == 3) {
                rotation = 180;
            }
            if (orientationCamera == 6) {
                rotation = 0;
            }

            if (orientationCamera == 1) {
                rotation = 90;
            }
        }
        if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (orientationCamera == 8) {
                rotation = 0;
            }
            if (orientationCamera == 3) {
                rotation = -180;
            }
            if (orientationCamera == 6) {
                rotation = 90;
            }
            if (orientationCamera == 1) {
                rotation = 90;
            }
        }
        return rotation;
    }

    /**
     * Takes the camera id and code as arguments so a queued shot is rotated by the values saved
     * with it, not the live ones. Back and front share a mapping apart from code 3 (180 versus
     * -180). Example: back camera with code 6 gives 90.
     */
    private int getRotationFromOrientationForBitmap(int currentCamera, int orientation) {
        int rotation = 0;

        if (currentCamera == Camera.CameraInfo.CAMERA_FACING_BACK) {
            if (orientation == 8) {
                rotation = -90;
            }
            if (orientation == 3) {
                rotation = 180;
            }
            if (orientation == 6) {
                rotation = 90;
            }
            if (orientation == 1) {
                rotation = 0;
            }
        }

        if (currentCamera == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (orientation == 8) {
                rotation = -90;
            }
            if (orientation == 3) {
                rotation = -180;
            }
            if (orientation == 6) {
                rotation = 90;
            }
            if (orientation == 1) {
                rotation = 0;
            }
        }

        return rotation;
    }

    public void openCamera() {
        // releaseCamera always leaves camera null, so the search below always runs.
        releaseCamera();
        if (camera == null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int numCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numCameras; i++) {
                Camera.getCameraInfo(i, info);
                // Stops at the first camera with the wanted facing; if Camera.open throws, camera
                // stays null and the later setup is skipped.
                if (info.facing == mCurrentCameraId) {
                    try {

                        camera = Camera.open(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        if (camera != null) {
            camera.enableShutterSound(false);
            Camera.Parameters parms = camera.getParameters();


            // Choose largest support preview size
            Camera.Size maxPreviewSize = CameraUtils.choosePreviewMaxSize(parms);
            previewSize = new Size(maxPreviewSize.width, maxPreviewSize.height);
            parms.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
            // Sets the preferred continuous or fixed focus mode on the same parameter object
            // before it is applied.
            FocusSettings(parms, true, 0, 0);

            parms.setVideoStabilization(false);
            parms.setRecordingHint(false);
            parms.setColorEffect(Camera.Parameters.EFFECT_NONE);

            // Keeps the supported picture size with the largest pixel area, and on a tie the first
            // one listed. Example: 4000x3000 (12,000,000 pixels) wins over 4608x2592 (11,943,936).
            List<Camera.Size> sizes = parms.getSupportedPictureSizes();
            Camera.Size mSize = sizes.get(0);
            for (Camera.Size size : sizes) {
                Log.i("Camera", "Available resolution: " + size.width + " " + size.height);
                if (size.width * size.height > mSize.width * mSize.height) {
                    mSize = size;
                }
            }
            Log.i("Camera", "Chosen resolution: " + mSize.width + " " + mSize.height);
            parms.setPictureSize(mSize.width, mSize.height);


            // If the camera rejects the combined parameters, the exception is printed and the
            // camera keeps its earlier settings.
            try {
                camera.setParameters(parms);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefers continuous-picture focus, then EDOF, then infinity. If none is supported, or
     * autoFocus is false, the focus mode is left as it was.
     */
    public void FocusSettings(Camera.Parameters parms, boolean autoFocus, float x, float y) {
        if (autoFocus) {
            List<String> focusmodes = parms.getSupportedFocusModes();

            if (focusmodes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                parms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            else
                if (focusmodes.contains(Camera.Parameters.FOCUS_MODE_EDOF))
                    parms.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
                else if (focusmodes.contains(Camera.Parameters.FOCUS_MODE_INFINITY))
                    parms.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
        }
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    /**
     * Starts the preview as soon as the surface exists, then pins the layout params to the view's
     * current size.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        refreshCamera();
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.width = this.getWidth();
        lp.height = this.getHeight();
        this.setLayoutParams(lp);

    }

    /**
     * Empty, so a size change does not restart the preview; the camera is released only through
     * onPause or releaseCamera.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /**
     * Seen by run() only at its next pass; a loop blocked in wait also needs a notify, which
     * releaseCamera sends.
     */
    public void setEndTask(boolean endTask) {
        this.endTask = endTask;
    }

    public int getFaceCamera() {
        return this.mCurrentCameraId;
    }

    /**
     * Only stores the facing; it takes effect at the next openCamera or refreshCamera, and it
     * switches the setOrientation mapping at once.
     */
    public void setFaceCamera(int face) {
        this.mCurrentCameraId = face;
    }

    /**
     * Always returns true, because the capture itself runs later inside a Runner task and its
     * errors are only printed.
     */
    public boolean requestSaveFrame(final PictureShotListner effects) {


        Runner.run(new Runnable() {
            @Override
            public void run() {


                try {

                    // Copied here so a later setOrientation call cannot change the orientation
                    // stored for this shot.
                    final int currentOrientation = orientationCamera;
                    synchronized (mCameraLock) {
                        // The raw-image callback is null, so only the shutter callback and the
                        // JPEG callback run.
                        camera.takePicture(new Camera.ShutterCallback() {
                            public void onShutter() {
                                effects.applyEffects();


                            }
                        }, null, new Camera.PictureCallback() {
                            @Override
                            public void onPictureTaken(final byte[] bytes, Camera camera) {
                                effects.pictureTaken();
                                // Queuing runs in a separate Runner task so the camera callback
                                // can restart the preview without waiting on the list lock.
                                Runner.run(new Runnable() {
                                  @Override
                                    public void run() {
                                        synchronized (bitmapToAddList) {
                                            ShotInfo shotInfo = new ShotInfo();
                                            shotInfo.data = bytes;
                                            shotInfo.cameraOrientation = currentOrientation;
                                            // The camera id is read when this queuing task runs,
                                            // not when the shot was requested.
                                            shotInfo.cameraId = mCurrentCameraId;
                                            bitmapToAddList.add(shotInfo);
                                            bitmapToAddList.notify();
                                        }
                                    }
                                });
                                // The Camera API stops the preview after takePicture, so it is
                                // restarted here for the next shot.
                                camera.startPreview();
                            }
                        });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        return true;
    }

    /**
     * FIFO queue of captured shots and also the monitor that producers and run() use for wait and
     * notify.
     */
    ArrayList<ShotInfo> bitmapToAddList = new ArrayList<ShotInfo>();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyymmddhhmmssS");
    /**
     * Resolved once, when the view is built, from the directory SEM reports.
     */
    File pictureFileDir = getDir();

    /**
     * Consumer loop. A wait can end through releaseCamera's notify with the list still empty,
     * which is why the size is checked again. onPictureTaken runs while the lock is held, so
     * producers block until decoding and scaling finish.
     */
    @Override
    public void run() {


        Log.d(LOGTAG, "enter run");
        while (!endTask) {

            synchronized (bitmapToAddList) {
                if (bitmapToAddList.size() == 0) {
                    try {
                        Log.d(LOGTAG, "wait for picture");
                        //wait for picture
                        bitmapToAddList.wait();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (bitmapToAddList.size() > 0) {
                    Log.d(LOGTAG, "picture ready to save");
                    ShotInfo shotInfo = bitmapToAddList.get(0);
                    byte[] data = shotInfo.data;
                    bitmapToAddList.remove(0);
                    onPictureTaken(data, shotInfo.cameraId, shotInfo.cameraOrientation);
                    Log.d(LOGTAG, "picture saved");
                }
            }
        }
        Log.d(LOGTAG, "consumer thread exits");
    }

    /**
     * Decodes and rotates first, then downsizes only if the pixel count is over SEM's maximum.
     * Example with a 1920x1080 maximum: a 4000x3000 image (ratio 1.333) becomes 1920x1440, and a
     * 3000x4000 image (ratio 0.75) becomes 1440x1920, because the maximum width is used for the
     * longer side in both cases.
     */
    public void onPictureTaken(final byte[] data, int cameraId, final int orientationCamera) {
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, null);
        int rotation = getRotationFromOrientationForBitmap(cameraId, orientationCamera);
        if (rotation != 0) {
            Bitmap bmp1 = rotate(bmp, rotation);
            bmp.recycle();
            bmp = bmp1;
        }
        final ImageInfo imageInfo = new ImageInfo();
        imageInfo.fromCamera = true;
        // Taken after rotation, so a portrait shot has a ratio below 1.
        double ratio = (double) bmp.getWidth() / bmp.getHeight();
        android.util.Size maxImageSize = SEM.getImageMaxSize();

        Log.d(LOGTAG, "picture info r:" + ratio + " w:" + bmp.getWidth() + " h:" + bmp.getHeight());
        if (bmp.getWidth() * bmp.getHeight() > maxImageSize.getWidth() * maxImageSize.getHeight()) {
            Bitmap scaledBitmap;
            if (bmp.getWidth() > bmp.getHeight()) {
                scaledBitmap = Bitmap.createScaledBitmap(bmp, maxImageSize.getWidth(), (int) (maxImageSize.getWidth() / ratio), false);
            } else {
                scaledBitmap = Bitmap.createScaledBitmap(bmp, (int) (maxImageSize.getWidth() * ratio), maxImageSize.getWidth(), false);
            }
            Log.d(LOGTAG, "picture scaled w:" + scaledBitmap.getWidth() + " h:" + scaledBitmap.getHeight());
            bmp.recycle();
            imageInfo.fullImage = scaledBitmap;
        } else {
            imageInfo.fullImage = bmp;
        }
        // The image is handed to SEM before its file is written; sourceFileName is filled in later
        // by the save task.
        SEM.getInstance().imageToAddList.add(imageInfo);

        // Writes the original unrotated JPEG bytes, not the scaled bitmap, so the EXIF orientation
        // tag carries the rotation for that file.
        Runner.run(new Runnable() {
            @Override
            public void run() {
                Log.d(LOGTAG, "save picture");
                // The file name comes from the current time when this task runs.
                String date = dateFormat.format(new Date());
                String photoFile = "Picture_" + date + ".jpg";
                String filename = pictureFileDir.getPath() + File.separator + photoFile;
                Log.d(LOGTAG, "save picture to " + filename);
                File pictureFile = new File(filename);
                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    fos.write(data);
                    fos.close();
                    Log.d(LOGTAG, "picture saved to " + filename);
                    // A code of -1 skips EXIF tagging and leaves the file exactly as the camera
                    // produced it.
                    if (orientationCamera != -1) {
                        Runner.runAsync(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    // Builds a new tag set, then writes the orientation, light
                                    // source, 72 dpi resolution and related tags into the saved
                                    // file.
                                    ExifInterface exif = new ExifInterface();
                                    exif.setTags(exif.getAllTags());
                                    ExifTag tag = exif.buildTag(ExifInterface.TAG_ORIENTATION, Integer.valueOf(orientationCamera));
                                    exif.setTag(tag);
                                    exif.setTag(exif.buildTag(ExifInterface.TAG_LIGHT_SOURCE, Integer.valueOf(0)));
                                    exif.setTag(exif.buildTag(ExifInterface.TAG_X_RESOLUTION, 0, Integer.valueOf(72)));
                                    exif.setTag(exif.buildTag(ExifInterface.TAG_Y_RESOLUTION, 0, Integer.valueOf(72)));
                                    exif.setTag(exif.buildTag(ExifInterface.TAG_RESOLUTION_UNIT, Integer.valueOf(2)));
                                    exif.setTag(exif.buildTag(ExifInterface.TAG_Y_CB_CR_POSITIONING, Integer.valueOf(1)));
                                    exif.writeExif(filename);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Set only after the bytes were written; on a write error the ImageInfo keeps
                    // no file name.
                    imageInfo.sourceFileName = filename;
                } catch (Exception error) {
                    Log.d(LOGTAG, "File" + filename + "not saved: "
                            + error.getMessage());
                }
            }
        });
    }

    private File getDir() {

        return new File(SEM.getSEMFilesDir());
    }

    /**
     * Returns a new filtered bitmap of the rotated size; the caller recycles the source.
     */
    public static Bitmap rotate(Bitmap bitmap, int degree) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.setRotate(degree);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    /**
     * Handles tap-to-focus only for the back camera and only on ACTION_DOWN. It returns false, so
     * the touch is not consumed.
     */
    public class TouchSurfaceView implements OnTouchListener {
        @SuppressWarnings("deprecation")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    {
                        Camera.Parameters parameters = camera.getParameters();
                        // Camera focus areas use coordinates from -1000 to 1000, so this ±200
                        // square is the central fifth of the frame on each axis.
                        Rect focusRect = calculateFocusAreaCentre();
                        camera.cancelAutoFocus();
                        if (parameters.getFocusMode() != Camera.Parameters.FOCUS_MODE_AUTO) {
                            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                        // Focus areas are set only if the camera supports at least one, with 1000
                        // as the weight.
                        if (parameters.getMaxNumFocusAreas() > 0) {
                            List<Camera.Area> mylist = new ArrayList<Camera.Area>();
                            mylist.add(new Camera.Area(focusRect, 1000));
                            parameters.setFocusAreas(mylist);
                        }
                        camera.setParameters(parameters);
                        // After a successful focus, the area is cleared and focus returns to the
                        // mode order FocusSettings uses; after a failure the camera stays in auto
                        // mode.
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                Log.d("Autofocus", String.valueOf(success));
                                if (success) {
                                    camera.cancelAutoFocus();
                                    Camera.Parameters params = camera.getParameters();
                                    List<String> focusmodes = params.getSupportedFocusModes();
                                    params.setFocusAreas(null);
                                    if (focusmodes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                                    else
                                        if (focusmodes.contains(Camera.Parameters.FOCUS_MODE_EDOF))
                                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
                                        else if (focusmodes.contains(Camera.Parameters.FOCUS_MODE_INFINITY))
                                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                                    camera.setParameters(params);
                                }
                            }
                        });
                        break;
                    }
                    default:
                        break;
                }
            }
            return false;
        }


        /**
         * Always the same centred rectangle, whatever point was touched.
         */
        public Rect calculateFocusAreaCentre() {
            int left = -200;
            int top = -200;
            int right = 200;
            int bottom = 200;
            return new Rect(left, top, right, bottom);
        }
    }

    /**
     * Callback contract with two click hooks, declared here for callers of this view.
     */
    public interface CallbackHandleShoot {
        void addClick();

        void audioShootClick();
    }

    /**
     * Class for hold information about photo shoot.
     */
    private static class ShotInfo {
        /**
         * Input data. JPEG format.
         */
        public byte[] data;
        /**
         * Camera orientation on time of shooting.
         */
        public int cameraOrientation;
        /**
         * Id of camera in time of shooting.
         */
        public int cameraId;
    }


}
