/*
 * Circular hole in the overlay, centred on a Button or ImageButton. It is built from the view's
 * window position and size like the rectangular variant, so the view must already be laid out.
 */
package com.britelio.showcase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.Button;
import android.widget.ImageButton;

public class ShowcaseCircleButton extends AbstractShowcaseButton {

    private float cx, cy;
    private float radius;

    protected ShowcaseCircleButton(float cx, float cy, float radius) {
        this.cx     = cx;
        this.cy     = cy;
        this.radius = radius;
    }

    @Override
    public void drawShowcaseButton(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(cx, cy, radius, eraserPaint);
    }

    @Override
    public RectF getRectF() {
        // The touch area is the circle's bounding square, so points in its corners outside the
        // circle still count as touches on the button.
        return new RectF(
                cx - radius,
                cy - radius,
                cx + radius,
                cy + radius
        );
    }

    public static ShowcaseCircleButton build(Button button) {
        final int[] location = new int[2];
        button.getLocationInWindow(location);

        // Taking the shorter side keeps the circle inside the view. For example, a 120x80 button
        // at (10, 20) gives radius 40, centred at (70, 60).
        final int diameter  = Math.min(button.getWidth(), button.getHeight());
        final float cx      = location[0] + button.getWidth() / 2.0f;
        final float cy      = location[1] + button.getHeight() / 2.0f;

        return new ShowcaseCircleButton(cx, cy, diameter / 2.0f);
    }

    public static ShowcaseCircleButton build(ImageButton button) {
        final int[] location = new int[2];
        button.getLocationInWindow(location);

        final int diameter  = Math.min(button.getWidth(), button.getHeight());
        final float cx      = location[0] + button.getWidth() / 2.0f;
        final float cy      = location[1] + button.getHeight() / 2.0f;

        return new ShowcaseCircleButton(cx, cy, diameter / 2.0f);
    }


}
