/*
 * Rectangular hole in the showcase overlay, matching the window position and size of a Button or
 * ImageButton. The factories read the top-left corner from getLocationInWindow, so the button must
 * already be laid out. Before layout the width and height are 0 and the hole is empty.
 */
package com.britelio.showcase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.Button;
import android.widget.ImageButton;

public class ShowcaseButton extends AbstractShowcaseButton {

    private int width;
    private int height;
    private float rotation;
    private float x, y;

    protected ShowcaseButton(float x, float y, int width, int height, float rotation) {
        this.x      = x;
        this.y      = y;
        this.width  = width;
        this.height = height;
        this.rotation   = rotation;
    }

    @Override
    public void drawShowcaseButton(Bitmap bitmap) {
        final Canvas canvas = new Canvas(bitmap);
        // The canvas turns about the top-left corner, not the centre. At 90 degrees, a 100x40 box
        // swings so it reaches 100 pixels down and 40 pixels to the left of that corner.
        if (rotation != 0) {
            canvas.rotate(rotation, x, y);
        }
        canvas.drawRect(x, y, x + width, y + height, eraserPaint);
    }

    @Override
    public RectF getRectF() {
        // Rotation is ignored here, so touches are tested against the unrotated box.
        return new RectF(x, y, x + width, y + height);
    }

    public static ShowcaseButton build(Button button, float rotation) {
        final int[] location = new int[2];
        button.getLocationInWindow(location);

        final float x = location[0];
        final float y = location[1];

        return new ShowcaseButton(x, y, button.getWidth(), button.getHeight(), rotation);
    }

    public static ShowcaseButton build(ImageButton button, float rotation) {
        final int[] location = new int[2];
        button.getLocationInWindow(location);

        final float x = location[0];
        final float y = location[1];

        return new ShowcaseButton(x, y, button.getWidth(), button.getHeight(), rotation);
    }


}
