/*
 * Rectangular hole over any View's window bounds. It is drawn the same way as ShowcaseButton, with
 * optional rotation about the top-left corner. ShowcaseView keeps it only for drawing and never
 * adds it to its touch rectangles, so touches inside it are still handled by the overlay.
 */
package com.britelio.showcase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

public class ShowcaseEmptyView extends AbstractShowcaseButton {

    private int width;
    private int height;
    private float rotation;
    private float x, y;

    protected ShowcaseEmptyView(float x, float y, int width, int height, float rotation) {
        this.x      = x;
        this.y      = y;
        this.width  = width;
        this.height = height;
        this.rotation   = rotation;
    }

    @Override
    public void drawShowcaseButton(Bitmap bitmap) {
        final Canvas canvas = new Canvas(bitmap);
        if (rotation != 0) {
            canvas.rotate(rotation, x, y);
        }
        canvas.drawRect(x, y, x + width, y + height, eraserPaint);
    }

    @Override
    public RectF getRectF() {
        return new RectF(x, y, x + width, y + height);
    }

    public static ShowcaseEmptyView build(View view, float rotation) {
        final int[] location = new int[2];
        view.getLocationInWindow(location);

        final float x = location[0];
        final float y = location[1];

        // Read at call time: before layout the width and height are 0, which gives an empty hole.
        return new ShowcaseEmptyView(x, y, view.getWidth(), view.getHeight(), rotation);
    }

}
