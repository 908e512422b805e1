package com.britelio.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridView;

import com.britelio.R;

import java.util.Calendar;

/**
 * A grid that marks drop targets while an item is dragged over it and reports where the item was
 * dropped. During a drag it scrolls when the pointer nears the top or bottom edge. It outlines the
 * cell under the pointer with a left or right border, depending on which half is hovered, and
 * remembers that cell's adapter position and side. On drop it clears the markers and passes the
 * position and side to the listener, which must be set before a drop.
 */
public class EditingGridView extends GridView{

    private Context context;
    /**
     * Cell last under the pointer; null before the first hover and after each drop, which is how
     * the first hovered cell is recognised.
     */
    private View mLastView;
    // The first hovered cell, which keeps its full border and check until the drop.
    private View mFirstView;
    private long mLastScroll;
    private int destinationIndex = 0;
    String side = "";

    public EditingGridView(Context context) {
        super(context);
    }

    public EditingGridView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public EditingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnEditingGridViewListener mListener;
    private static final int OFFSET = 1;
    /**
     * Used both as the scroll interval in milliseconds and as the width of the edge band in
     * pixels.
     */
    private static final int THRESHHOLD = 200;

    public void setOnEditingGridViewListener(OnEditingGridViewListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        int height = getMeasuredHeight();

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                float x = event.getX();
                float y = event.getY();

                // scroll when dragging near the bottom or top edge
                Calendar c = Calendar.getInstance();
                // Scrolling happens at most once per THRESHHOLD milliseconds. With height 1000, y
                // 900 is within 200 of the bottom and scrolls one position down. With y 150,
                // height minus y is 850, which is greater than 800, so the grid scrolls up.
                if (c.getTimeInMillis() - mLastScroll > THRESHHOLD) {
                    mLastScroll = c.getTimeInMillis();
                    if (height - y < THRESHHOLD) {
                        smoothScrollByOffset(1);
                    } else if (height - y > height - THRESHHOLD) {
                        smoothScrollByOffset(-1);
                    }
                }

                int adapterIndex = this.pointToPosition((int)x, (int)y);
                int firstViewItemIndex = this.getFirstVisiblePosition();
                int viewIndex = adapterIndex - firstViewItemIndex;
                int viewtoSubstitute = adapterIndex;
                // getChildAt returns null for an index outside the visible children, such as when
                // no cell is under the pointer, so nothing changes then.
                View imageView  = this.getChildAt(viewIndex);

                if(imageView!= null) {


                    // Covers the cell's left half only: a 200 px wide cell at left 100 gives a
                    // rectangle from 100 to 200.
                    Rect rect = new Rect(imageView.getLeft(),imageView.getTop(),imageView.getLeft() + ((imageView.getRight() - imageView.getLeft()) / 2), imageView.getBottom());

                    boolean test_collision = rect.contains((int) x, (int) y);
                    // On moving to a new cell, the previous one loses its side border. On the
                    // first hover the cell also gets the full border and check and becomes
                    // mFirstView.
                    if (mLastView != imageView) {
                        if (mLastView != null) {
                            //change old view border
                            mLastView.findViewById(R.id.image_border_oneside_left).setVisibility(View.INVISIBLE);
                            mLastView.findViewById(R.id.image_border_oneside_right).setVisibility(View.INVISIBLE);
                        }else {
                            //change view border
                            imageView.findViewById(R.id.image_border).setVisibility(View.VISIBLE);
                            imageView.findViewById(R.id.image_check).setVisibility(View.VISIBLE);
                            mFirstView = imageView;
                        }
                        mLastView = imageView;

                    }
                    //activate current view
                    if (test_collision) {
                        imageView.findViewById(R.id.image_border_oneside_right).setVisibility(View.INVISIBLE);
                        imageView.findViewById(R.id.image_border_oneside_left).setVisibility(View.VISIBLE);
                        side = "left";
                    }else{
                        imageView.findViewById(R.id.image_border_oneside_left).setVisibility(View.INVISIBLE);
                        imageView.findViewById(R.id.image_border_oneside_right).setVisibility(View.VISIBLE);
                        side = "right";
                    }
                    // Updated only while a cell is hovered, so a drop outside the cells reports
                    // the last hovered position.
                    destinationIndex = viewtoSubstitute;

                }
                break;

            case DragEvent.ACTION_DROP:
                // A drop without any hovered cell does nothing.
                if (mLastView != null) {
                mLastView.findViewById(R.id.image_check).setVisibility(View.INVISIBLE);
                mLastView.findViewById(R.id.image_border).setVisibility(View.INVISIBLE);
                mLastView.findViewById(R.id.image_border_oneside_left).setVisibility(View.INVISIBLE);
                mLastView.findViewById(R.id.image_border_oneside_right).setVisibility(View.INVISIBLE);

                    mFirstView.findViewById(R.id.image_check).setVisibility(View.INVISIBLE);
                    mFirstView.findViewById(R.id.image_border).setVisibility(View.INVISIBLE);
                    mListener.onDropFrame(destinationIndex, side);
                    mLastView = null;
                }
                break;

            default:
                return super.onDragEvent(event);
        }
        // Returning true for started, location and drop keeps drag events coming to this view.
        return true;
    }

    public interface OnEditingGridViewListener {
        public void onDropFrame(final int changeTo, String side);

    }


}
