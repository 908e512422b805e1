/*
 * Draws a sound file's per-frame gains as short radial lines arranged around a circle.
 * setSoundFile reads the gains and turns them into one line height per frame, then marks the view
 * ready and requests a redraw. onMeasure sets the circle's center, radius and the largest line
 * height from the view size. onDraw places one line per height around 330 degrees of the circle.
 * Heights are scaled by whatever maxLineHeight holds when setSoundFile runs, so calling it before
 * the first measure uses the default of 50.
 */
package net.telvilia.audiocroplib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import net.telvilia.audiocroplib.audiotrimmer.soundfile.SoundFile;
import net.telvilia.audiocroplib.utilities.LogUtility;

public class WaveFormView extends View {

    private SoundFile soundFile;
    private int sampleRate;
    private int samplesPerFrame;
    private float[] computedHeights;
    private Paint paint;

    private float maxLineHeight = 50;
    private float circleCenterX = 0;
    private float circleCenterY = 0;
    private float circleRadius = 0;
    private float innerCircleRadius = 0;

    /**
     * Set only after computedHeights is fully filled; onDraw draws nothing while it is false.
     */
    private boolean initialized = false;

    public WaveFormView(Context context) {
        super(context);
        init();
    }

    public WaveFormView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public WaveFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SoundFile getSoundFile() {
        return soundFile;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        this.sampleRate = soundFile.getSampleRate();
        this.samplesPerFrame = soundFile.getSamplesPerFrame();
        // Rebuilds the heights on every new file; the getters above must not throw here because
        // the view is not yet ready.
        computeDoublesForAllZoomLevels();
    }

    protected void init()
    {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = this.getMeasuredWidth();
        int measuredHeight = this.getMeasuredHeight();

        // Integer division happens before the subtraction, so a 400x600 view gives 200 - 60 = 140,
        // then inner radius 84 and maxLineHeight (140 - 84) * 0.5 = 28.
        circleRadius = Math.min(measuredWidth, measuredHeight) / 2;
        circleRadius -= 60;

        innerCircleRadius = circleRadius * 0.6f;
        maxLineHeight = (circleRadius - innerCircleRadius) * 0.5f;

        circleCenterX = measuredWidth / 2;
        circleCenterY = measuredHeight / 2;

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int computedHeightIndex = 0;

        if(initialized) {
            LogUtility.debug("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ init drawing waves");

            // This first rotation is kept under every later save/restore, so each line's angle is
            // measured from 270 degrees, and the first line points straight up.
            canvas.rotate(270,circleCenterX,circleCenterY);
            canvas.save();

            final int arcAmount = 330;
            // With 660 frames, each line sits 0.5 degrees after the previous one, leaving a 30
            // degree gap in the circle.
            final float partValue = arcAmount / (float)computedHeights.length;
            float degrees = 0;

            //draw each line of wave
            while(degrees <= arcAmount) {
                float height = computedHeights[computedHeightIndex];
                // The rotation is applied from the saved state each time, so the cumulative
                // degrees value gives the absolute angle rather than adding onto the previous
                // line.
                canvas.rotate(degrees,circleCenterX,circleCenterY);

                // The line is centered on the inner circle's edge and extends by height on each
                // side, so it is 2 * height long.
                canvas.drawLine(circleCenterX+innerCircleRadius-height, circleCenterY, circleCenterX+innerCircleRadius+height,circleCenterY,paint);

                canvas.restore();
                canvas.save();
                degrees += partValue;
                computedHeightIndex ++;

                // Stops the loop when float rounding would let degrees stay at or below 330 after
                // the last height has been drawn.
                if(computedHeightIndex >= computedHeights.length) {
                    Log.d("AUDIOCROP-LIB", "computedHeights ended");
                    break;
                }


            }

            Log.d("AUDIOCROP-LIB", "end drawing waves " + computedHeightIndex);



        }


    }



    /**
     * Called once when a new sound file is added
     */
    private void computeDoublesForAllZoomLevels() {
        LogUtility.debug(">>>>>>>>>>>>>>>>>>>>>>>>>>> computeDoublesForAllZoomLevels()");
        this.initialized = false;
        computedHeights = null;

        int numFrames = soundFile.getNumFrames();
        Log.d("AUDIOCROP-LIB", "### numFrames: " + numFrames);

        int[] frameGains = soundFile.getFrameGains();
        computedHeights = new float[numFrames];

        int i;

        int maxGain = 0;
        // Starts min at a large value, so the first frame's gain replaces it.
        int minGain =  100000000;

        for (i = 0; i < numFrames ; i++) {
            if (maxGain < frameGains[i]) {
                maxGain = frameGains[i];
            }
            if (minGain > frameGains[i]) {
                minGain = frameGains[i];
            }
        }

        // Holds 1 / (max - min), so each gain maps to 0..1 relative to the quietest and loudest
        // frames; when every frame is as loud as the others, every line is flat.
        float normalizeValue = maxGain > minGain ? 1f / (maxGain - minGain) : 0;

        //normalize value
        for(i = 0; i < numFrames; i++) {

            // Example: with gains from 10 to 50, a gain of 30 gives 20 / 40 = 0.5. Squaring gives
            // 0.25, and with maxLineHeight 28 the line height is 7.
            float normalizedValue = (frameGains[i] - minGain) * normalizeValue;

            //check if range 0 to 1
            if (normalizedValue < 0) {
                normalizedValue = 0;
            } else if (normalizedValue > 1){
                normalizedValue = 1;
            }

            //square to emphasize louder frames
            normalizedValue = normalizedValue * normalizedValue;

            //scale to max line height
            computedHeights[i] = normalizedValue * maxLineHeight;
        }

        LogUtility.debug("<<<<<<<<<<<<<<<<<<<<< End - computeDoublesForAllZoomLevels()");
        this.initialized = true;
        // Redraw is requested only after initialized is true, so onDraw reads a complete array.
        invalidate();
    }




}
