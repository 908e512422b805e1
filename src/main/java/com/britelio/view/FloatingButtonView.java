/*
 * A floating action button that follows the finger when dragged. It is its own touch listener: on
 * press it stores the offset between the view's position and the finger, and on move it places the
 * view so that offset is kept. Every event is also passed to mGestureDetector, which this class
 * never creates, so it must be assigned before the first touch or onTouch throws
 * NullPointerException. Origin coordinates set by the caller let resetPosition move it back.
 */
package com.britelio.view;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class FloatingButtonView extends FloatingActionButton implements View.OnTouchListener {
    /**
     * Offset between the view position and the raw finger position at press time.
     */
    float startX ;
    float startY ;
    float startRawX;
    float startRawY;

    /**
     * Home position, set by callers through the setters and used by resetPosition.
     */
    float originStartX;
    float originStartY;

    float distanceX;
    float distanceY;

    int lastAction;

    public GestureDetector mGestureDetector;

    public void setoriginStartX(float x)
    {
        originStartX =x;
    }
    public void setoriginStartY(float y)
    {
        originStartY = y;
    }

    public float getoriginStartX()
    {
        return originStartX ;
    }

    public float getoriginStartY()
    {
        return originStartY ;
    }




    public FloatingButtonView (Context context)
    {
        super(context);
        setOnTouchListener(this);
    }

    public FloatingButtonView (Context context,  AttributeSet attrs)
    {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public boolean onTouch(View view, MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN: {
                // Example: view x 200 and finger raw x 250 give startX -50; when the finger moves
                // to 300, the view moves to 250.
                startX = view.getX() - event.getRawX();
                startY = view.getY() - event.getRawY();
                startRawX = event.getRawX();
                startRawY = event.getRawY();
                lastAction = MotionEvent.ACTION_DOWN;
                break;
            }

            case MotionEvent.ACTION_UP:
            {
                // Total finger travel from press to release, in raw screen pixels.
                distanceX= event.getRawX() - startRawX;
                distanceY= event.getRawY() - startRawY;

                if (Math.abs(distanceX)<10 ) {}

                break;}

            case MotionEvent.ACTION_MOVE:
            {
                view.setX(event.getRawX() + startX);
                view.setY(event.getRawY() + startY);
                lastAction = MotionEvent.ACTION_MOVE;
                break;
            }

            default:
                // Other actions, such as cancel or extra pointers, skip the drag logic and go
                // straight to the detector.
                return mGestureDetector.onTouchEvent(event);
        }
        // The detector's result is the return value; true means the touch is consumed and the
        // button's own onTouchEvent is not called.
        return mGestureDetector.onTouchEvent(event);
    }


    /**
     * Moves the button back to its stored home position.
     */
    public void resetPosition(){
        setX(originStartX);
        setY(originStartY);
    }


}
