/*
 * Stands in for the device camera and screen in Robolectric tests. Its Camera shadow answers
 * takePicture synchronously: it calls the shutter callback first, then hands a freshly encoded
 * JPEG to the JPEG callback, and it never calls the raw callback. The nested SurfaceView shadow
 * gives every view a holder with a real Surface. showSurface then plays the system's part and
 * tells that holder's registered callbacks the surface was created.
 */
package com.britelio.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** The device's camera for the tests: every shot is a real 640x480 JPEG, orange with a blue band. */
@Implements(Camera.class)
public class PictureCamera extends ShadowCamera {
    /**
     * Robolectric injects the real Camera this shadow belongs to, so the picture callback receives
     * the same object the code under test opened.
     */
    @RealObject
    private Camera camera;

    /**
     * Fills the whole 640x480 frame orange, then paints rows 200 to 279 blue, and encodes the
     * result with ImageIO. Each call builds new bytes, and an encoding IOException is rethrown
     * unchecked so callers need no try block.
     */
    static byte[] jpeg() {
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 640, 480);
        g.setColor(Color.BLUE);
        g.fillRect(0, 200, 640, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The device's screen: a surface view's holder has a surface to draw on. */
    @Implements(SurfaceView.class)
    public static class DeviceSurfaceView extends ShadowSurfaceView {
        /**
         * One holder per view, with one Surface made once, so getSurface returns the same object
         * on every call.
         */
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(false));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        /**
         * Both getHolder and getFakeSurfaceHolder return this holder, so callbacks that the app
         * adds through the view are the ones showSurface later finds.
         */
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    /** The device shows the surface: its holders are told that it exists. */
    static void showSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        // Iterates over a copy so that a callback adding or removing callbacks inside
        // surfaceCreated cannot trigger a ConcurrentModificationException.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * Both callbacks run on the caller's thread before takePicture returns, so a test can assert
     * right after triggering a shot. Null callbacks are skipped.
     */
    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(jpeg(), camera);
        }
    }
}
