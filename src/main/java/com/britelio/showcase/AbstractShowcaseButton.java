/*
 * Base for shapes that cut see-through holes into an overlay bitmap. Subclasses draw their shape
 * onto the buffer with eraserPaint. drawToCanvas then copies the whole buffer onto the view canvas
 * with a plain paint.
 */
package com.britelio.showcase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public abstract class AbstractShowcaseButton {

    protected final Paint basicPaint;
    protected final Paint eraserPaint = new Paint();

    public AbstractShowcaseButton() {
        // A fully transparent colour drawn in MULTIPLY mode multiplies the covered pixels' colour
        // and alpha by zero, so each shape drawn with it becomes a clear hole.
        eraserPaint.setColor(0xFFFFFF);
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        eraserPaint.setAntiAlias(true);

        basicPaint = new Paint();
    }

    public abstract void drawShowcaseButton(Bitmap bufferBitmap);

    public abstract RectF getRectF();

    public void drawToCanvas(Canvas canvas, Bitmap bufferBitmap) {
        canvas.drawBitmap(bufferBitmap, 0, 0, basicPaint);
    }

}
