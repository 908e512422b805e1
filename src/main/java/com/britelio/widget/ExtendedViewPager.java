package com.britelio.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ExtendedViewPager extends ViewPager {
    private boolean scrollVertically;

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(false);
    }

    public ExtendedViewPager(Context context) {
        super(context);
        init(false);
    }

    /**
     * Constructors always start horizontal. Call init(true) afterwards to switch to vertical
     * paging.
     */
    public void init(boolean vertical){
        scrollVertically = vertical;
        this.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        if(scrollVertically)
            this.setPageTransformer(true, new VerticalPageTransformer());
        else
            this.setPageTransformer(true, new HorizontalPageTransformer());
        this.invalidate();
    }

    private class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View view, float position) {

            // Pages beyond one page width away are hidden.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]

                view.setAlpha(1);

                // Counteract the default slide transition
                view.setTranslationX(view.getWidth() * -position);

                //set Y position to swipe in from top
                float yPosition = position * view.getHeight();
                // For example, position 0.5 with a height of 800 gives a translationY of 400, half
                // a page down.
                view.setTranslationY(yPosition);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    private class HorizontalPageTransformer implements PageTransformer{

        @Override
        public void transformPage(View view, float position) {

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 1) { // [-1,1]
                view.setAlpha(1);

                float xPosition = position * view.getWidth();

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }

    }

    /**
     * Mutates and returns the same event, mapping each axis onto the other scaled by the view's
     * size. With width 1000 and height 2000, (100, 400) becomes (200, 200). Applying it twice
     * restores the original point.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        ev.setLocation(newX, newY);

        return ev;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        if (scrollVertically) {
            intercepted = super.onInterceptTouchEvent(swapXY(ev));
            // This second swap undoes the first, so children receive unchanged coordinates.
            swapXY(ev); // return touch coordinates to original reference frame for any child views
        } else {
            intercepted = super.onInterceptTouchEvent(ev);
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(scrollVertically ? swapXY(ev) : ev);
    }

}
