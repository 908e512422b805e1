/*
 * Makes a view slide up and down by changing its RelativeLayout top margin: finger drags move it
 * directly, and on release it animates fully open (margin 0) or collapsed, leaving
 * margin_collapsed pixels showing. The collapsed flag changes only when an animation ends, and
 * onTouch uses it to choose between the release thresholds. expandOnTouch stores a grid and
 * position that the next completed expand scrolls to.
 */
package com.britelio.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.britelio.R;

public class SlidingTopMargin implements View.OnTouchListener{
	private int yDelta;              // Finger's delta on Y axis
	private View slidingView;
	private RelativeLayout mainLayout;
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * Changes only at the last frame of an animation, so during a release it still describes the
	 * state before that release.
	 */
	private boolean collapsed = false;
	private int height;
	/**
	 * Pixels of the view left visible when collapsed; it bounds drags and the collapse clamp.
	 */
	private int margin_collapsed = 150;
	private ImageView image;
	private int position = 0;
	private GridView grid;
	
	public SlidingTopMargin(View pslidingView) {
		super();
		slidingView = pslidingView;
		ViewParent parent = slidingView.getParent();
        if (parent instanceof RelativeLayout) {
            mainLayout = (RelativeLayout) parent;
        }
        // The cast requires the view to already carry RelativeLayout.LayoutParams when this is
        // constructed.
        layoutParams = (RelativeLayout.LayoutParams) slidingView.getLayoutParams();
	}
	
	public void setImage(ImageView image){
		this.image = image;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Despite its name, X holds the raw screen Y of the touch.
		final int X = (int) event.getRawY();
        height = slidingView.getHeight();
        int bottomMargin = layoutParams.bottomMargin;
        
         switch (event.getAction() & MotionEvent.ACTION_MASK) {
        
        case MotionEvent.ACTION_DOWN:
            // Stores the finger's offset from the current margin, so a move sets margin = rawY -
            // yDelta and the view keeps its grip point.
            yDelta = X - layoutParams.topMargin;
            break;
        case MotionEvent.ACTION_UP:
        	// Integer division sets the thresholds: for height 1000, an open view collapses once
        	// its margin is at or below -300, and a collapsed view reopens once its margin is at
        	// or above -700. For height 99, height/100 is 0, so both thresholds become 0.
        	if(layoutParams.topMargin <= -(height/100*30) && !collapsed){
        		collapse(slidingView);
           	}else if(!collapsed){
           		expand(slidingView);
           	}
        	if(layoutParams.topMargin >= -(height/100*70) && collapsed){
        		expand(slidingView);
        	}else{
        		if(collapsed){
        			collapse(slidingView);
        		}
        	}break;
        case MotionEvent.ACTION_POINTER_DOWN:
            break;
        case MotionEvent.ACTION_POINTER_UP:
            break;
        case MotionEvent.ACTION_MOVE:
            int currentMargin = X - yDelta;
            // Dragging stays within (-height + margin_collapsed, 0]: for height 1000, margins run
            // from -850 up to 0, and only upward drags (negative margins) are applied.
            if(layoutParams.topMargin <=0 && layoutParams.topMargin > -height+margin_collapsed && currentMargin < 0){
            	layoutParams.topMargin = currentMargin;
            	slidingView.setLayoutParams(layoutParams);
            }
            if(collapsed && currentMargin >= -height+margin_collapsed && currentMargin <= 0 ){
            	layoutParams.topMargin = currentMargin;
            	slidingView.setLayoutParams(layoutParams);
            }
            break;
        }
        mainLayout.invalidate();
        // Consumes every touch event, so nothing under this view receives it.
        return true;
	}
	
	public void expand(final View v) {
	    final int initialHeight = v.getMeasuredHeight();
	    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

	    Animation a = new Animation()
	    {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            if(interpolatedTime == 1){
	                collapsed = false;
	                if(image != null){
	                	image.setImageResource(R.drawable.up_arrow_icon);
	                }
	                if(grid != null){
	                	grid.smoothScrollToPosition(position);
	                	grid.setSelection(position);
	                }
	            }
	            // Scales the current margin each frame instead of interpolating from a fixed
	            // start, so it shrinks toward 0 and reaches exactly 0 at interpolatedTime 1.
	            layoutParams.topMargin = (int)(layoutParams.topMargin * (1f - interpolatedTime));
	            v.requestLayout();
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    // The duration in ms equals the height in dp: 900 px at density 3 gives 300 ms.
	    a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
	    v.startAnimation(a);
	}
	public void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
            	 if(interpolatedTime == 1){
                     collapsed = true;
                     if(image != null){
                    	 image.setImageResource(R.drawable.down_arrow_icon);
                     }
                 }
            	// The subtraction builds up over frames and the clamp caps it: for height 1000 it
            	// stops at -850.
            	layoutParams.topMargin -= (int)(initialHeight * interpolatedTime);
            	if(layoutParams.topMargin < -initialHeight+margin_collapsed){
            		layoutParams.topMargin = -initialHeight+margin_collapsed;
            	}
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
	   }

	/**
	 * Stores the grid and position even when nothing is collapsed; they are used at the end of the
	 * next expand.
	 */
	public void expandOnTouch(GridView grid, int pposition){
		this.grid = grid;
		position = pposition;
		if(collapsed){
    		expand(slidingView);
    	}
	}
}
