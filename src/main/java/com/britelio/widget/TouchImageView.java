/*
 * Keeps a zoom factor and the shown center as fractions of the picture, and turns them into the
 * view's scale and translation. Pinching changes the zoom, dragging moves the center, and setCrop
 * sets both from a fractional rectangle. Each of these then goes through applyZoom, which clamps
 * the center so the shown window stays inside the picture before writing scale and translation.
 * Rotation is kept apart from zoom, as the view's own rotation in degrees.
 */
package com.britelio.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The big frame preview of the editor: pinch to zoom, drag to move. What is shown is kept as a
 * rectangle in fractions (0..1) of the picture, and can be set back the same way.
 */
public class TouchImageView extends ImageView {
    /**
     * Upper bound on zoom; the lower bound is 1, so the picture is never shown smaller than the
     * view.
     */
    private static final float MAX_ZOOM = 4f;

    public interface updateFrameCallBack {
        void callUpdateFrame();
    }

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private updateFrameCallBack callback;
    private boolean touchEnabled = true;
    private float zoom = 1f;
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float imageRotation = 0f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The gesture's factor multiplies the current zoom and the result is clamped to
                // 1..MAX_ZOOM; zoom 3 with a factor of 2 gives 4, not 6.
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                applyZoom();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The scroll distance in pixels is divided by the zoomed view size to become a
                // fraction of the picture; at zoom 2 on a 500 px wide view, a 100 px drag moves
                // the center by 0.1.
                centerX += dx / (getWidth() * zoom);
                centerY += dy / (getHeight() * zoom);
                applyZoom();
                return true;
            }
        });
    }

    public void setTouchEnable(boolean enable) {
        touchEnabled = enable;
    }

    public void setUpdateFrameCallback(updateFrameCallBack callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // The callback fires only when the finger lifts, not on each move, so the listener sees
        // the final zoom and position.
        if (event.getAction() == MotionEvent.ACTION_UP && callback != null) {
            callback.callUpdateFrame();
        }
        return true;
    }

    /** The part of the picture now shown, in fractions; null while nothing is zoomed. */
    public RectF getZoomedRect() {
        // An unzoomed view has zoom exactly 1f, because the constructor sets it and every change
        // is clamped with Math.max(1f, ...), so the exact comparison holds.
        if (zoom == 1f) {
            return null;
        }
        // The shown window spans 1/zoom of the picture; at zoom 2 centered at 0.5 the rect runs
        // from 0.25 to 0.75.
        float half = 0.5f / zoom;
        return new RectF(centerX - half, centerY - half, centerX + half, centerY + half);
    }

    /** Shows the part of the picture between (x1, y1) and (x2, y2), in fractions. */
    public void setCrop(float x1, float y1, float x2, float y2) {
        // The larger side of the crop sets the zoom so the whole requested area fits; a 0.5 by
        // 0.25 crop gives zoom 2. A zero-size crop divides to infinity and is clamped to MAX_ZOOM.
        zoom = Math.max(1f, Math.min(MAX_ZOOM, 1f / Math.max(x2 - x1, y2 - y1)));
        centerX = (x1 + x2) / 2;
        centerY = (y1 + y2) / 2;
        applyZoom();
    }

    public void resetZoom() {
        setCrop(0, 0, 1, 1);
    }

    private void applyZoom() {
        float half = 0.5f / zoom;
        // Clamping keeps the window inside the picture; at zoom 4 the center stays within
        // 0.125..0.875.
        centerX = Math.max(half, Math.min(1 - half, centerX));
        centerY = Math.max(half, Math.min(1 - half, centerY));
        setScaleX(zoom);
        setScaleY(zoom);
        // A center right of 0.5 gives a negative translation, shifting the view left by that
        // fraction of its zoomed width.
        setTranslationX((0.5f - centerX) * getWidth() * zoom);
        setTranslationY((0.5f - centerY) * getHeight() * zoom);
    }

    public void setImageRotation(float degrees) {
        // The remainder keeps the angle strictly between -360 and 360; 450 becomes 90, while -90
        // stays -90 because Java's % keeps the dividend's sign.
        imageRotation = degrees % 360;
        setRotation(imageRotation);
    }

    public float getImageRotation() {
        return imageRotation;
    }

    public void resetImageRotation() {
        setImageRotation(0);
    }

    public void rotateImage(int degrees) {
        setImageRotation(imageRotation + degrees);
    }
}
