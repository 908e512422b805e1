/*
 * An image view that can be dragged with a finger, using the same offset logic as
 * FloatingButtonView. It creates its own gesture detector in every constructor. The detector's
 * onDown returns true, so a press is consumed and the rest of the gesture keeps reaching this
 * listener. setDragEnabled turns dragging on or off by attaching or detaching that listener.
 * resetPosition moves the view back to the stored origin.
 */
package com.britelio.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class FloatingImageView  extends AppCompatImageView implements View.OnTouchListener {

    private static final String TAG = "FloatingImageView";
    float startX ;
    float startY ;
    float startRawX;
    float startRawY;

    float distanceX;
    float distanceY;

    int lastAction;

    /**
     * Built in both constructors, so onTouch always has a detector to feed.
     */
    public GestureDetector mGestureDetector;


    /**
     * Target coordinates for resetPosition.
     */
    float originStartX;
    float originStartY;

    public FloatingImageView (Context context)
    {
        super(context);
        mGestureDetector = new GestureDetector(context,new MyGestureDetector());
        setOnTouchListener(this);
    }

    public FloatingImageView (Context context,  AttributeSet attrs)
    {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context,new MyGestureDetector());
        setOnTouchListener(this);
    }

    /**
     * Disabling removes this listener entirely, so the gesture detector stops receiving events as
     * well; enabling attaches it again.
     */
    public void setDragEnabled(boolean enable)
    {
        if (enable){
            setOnTouchListener(this);
        }else
        {
            setOnTouchListener(null);
        }
    }



    public boolean onTouch(View view, MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN: {
                // Same offset math as for the button: view x 200 and finger x 250 give -50, so a
                // finger at 300 puts the view at 250.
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
                break;}

            case MotionEvent.ACTION_MOVE:
            {
                view.setX(event.getRawX() + startX);
                view.setY(event.getRawY() + startY);
                lastAction = MotionEvent.ACTION_MOVE;
                break;
            }

            default:
                return mGestureDetector.onTouchEvent(event);
        }
        // Returns true for ACTION_DOWN because onDown does, which keeps the following move events
        // coming to this view.
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Every callback reports the event as not handled except onDown. The fling and scroll
     * overrides defer to the base class.
     */
    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public void onLongPress(MotionEvent e) {
            return;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            //yes, we are interested in every touch event from the OS now
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }



    /**
     * Moves the view back to originStartX and originStartY.
     */
    public void resetPosition(){
        setX(originStartX);
        setY(originStartY);
    }


}
