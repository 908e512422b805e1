/*
 * Full-window coach-mark overlay. This RelativeLayout paints a tinted bitmap with holes cut where
 * chosen views sit, then draws its own inflated children on top. Builder creates it with an
 * optional layout and registers the holes. build() inserts it into the activity's decor view, or
 * the fragment's view, at the child index that was next when the Builder was made. Button holes
 * are also listed in touchRecs, so touches there fall through to the view below. show() and
 * close() fade the alpha over 300 ms and report through the listeners. Any other touch closes the
 * overlay, feeds the swipe-up detector, or is swallowed.
 */
package com.britelio.showcase;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.britelio.R;

import java.util.ArrayList;
import java.util.List;

public class ShowcaseView extends RelativeLayout {

    /**
     * Overlay buffer sized to the measured view. It is created once the view has a size, and the
     * holes are redrawn into it every frame.
     */
    private Bitmap bitmap;
    /**
     * Hole shapes keyed by each shape's own hashCode. Drawing loops over every value, so the key
     * order does not matter.
     */
    private SimpleArrayMap<Integer, AbstractShowcaseButton> emptyViews;
    /**
     * Bounds of button holes only; a touch inside any of them passes through to the view below.
     */
    private List<RectF> touchRecs;

    private GestureDetector.OnGestureListener gestureListener;
    private GestureDetectorCompat gestureDetector;


    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Becomes true only when the fade-in ends and false when the fade-out ends, so it reads false
     * while show() is still animating.
     */
    private boolean isShowing;

    /**
     * Window-space bounds of the swipe area, captured in setSwipeUpView. If they are empty at that
     * point, onTouchEvent reads them again on a later touch.
     */
    private RectF swipeUpRect;
    private View swipeUpView;
    private OnShowcaseClosedListener closedListener;
    private OnShowcaseOpenedListener openedListener;
    /**
     * Layout resource inflated as the overlay's content; a value of 0 or less means the overlay
     * has no content view.
     */
    private int layoutId;
    private boolean closeOnTouch;
    private View rootView;

    public void setOnClosedListener(OnShowcaseClosedListener listener) {
        this.closedListener = listener;
    }

    public void setOnOpenedListener(OnShowcaseOpenedListener listener) {
        this.openedListener = listener;
    }

    /**
     * Only this constructor runs init(), so only overlays made through it have emptyViews and
     * touchRecs. dispatchDraw and isTouchButton check both for null.
     */
    protected ShowcaseView(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
        init();
    }

    protected ShowcaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected ShowcaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        emptyViews = new SimpleArrayMap<>(2);
        touchRecs = new ArrayList<>(2);

        if (layoutId > 0) {
            // Inflated without a parent, so its root gets match-parent params here before it is
            // added.
            rootView = LayoutInflater.from(getContext()).inflate(layoutId, null);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(rootView);
        }
    }

    private void updateBitmap() {
        // Creates the buffer the first time the view has a non-zero measured size, and later size
        // changes keep that first bitmap. Calls made before measurement, such as from the add
        // methods during Builder setup, do nothing.
        if (bitmap == null && canUpdateBitmap()) {
            if (bitmap != null) bitmap.recycle();
            bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        }
    }

    private void clearBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private boolean canUpdateBitmap() {
        return getMeasuredWidth() > 0 && getMeasuredHeight() > 0;
    }

    /**
     * Fades to full opacity over 300 ms. isShowing and the opened callback change only when the
     * fade ends.
     */
    public void show() {
        animate().setDuration(300).alpha(1.0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                isShowing = true;
                if (openedListener != null) {
                    openedListener.onShowcaseOpened();
                }
            }
        }).start();
    }

    public void close() {
        this.close(-1);
    }

    /**
     * args reaches the closed listener unchanged, and close() sends -1. After the fade the view is
     * set to GONE but stays attached to its parent.
     */
    public void close(final int args) {
        animate().setDuration(300).alpha(0.0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                isShowing = false;
                updateBitmap();
                if (closedListener != null) {
                    closedListener.onShowcaseClosed(args);
                }
                setVisibility(GONE);
            }
        }).start();
    }

    public void addEmptyViewPortion(View view, float rotation) {
        updateBitmap();
        ShowcaseEmptyView empty_view = ShowcaseEmptyView.build(view, rotation);
        emptyViews.put(empty_view.hashCode(), empty_view);
    }

    /**
     * Position and size are read now, so the button must already be laid out. A button that moves
     * later leaves the hole and its touch rect where they were.
     */
    public void addButton(Button button, float rotation) {
        updateBitmap();
        ShowcaseButton swbutton = ShowcaseButton.build(button, rotation);
        emptyViews.put(swbutton.hashCode(), swbutton);
        touchRecs.add(swbutton.getRectF());
    }

    public void addButton(ImageButton button, float rotation) {
        updateBitmap();
        ShowcaseButton swbutton = ShowcaseButton.build(button, rotation);
        emptyViews.put(swbutton.hashCode(), swbutton);
        touchRecs.add(swbutton.getRectF());
    }

    public void addCircleButton(Button button) {
        updateBitmap();
        ShowcaseCircleButton swbutton = ShowcaseCircleButton.build(button);
        emptyViews.put(swbutton.hashCode(), swbutton);
        touchRecs.add(swbutton.getRectF());
    }

    public void addCircleButton(ImageButton button) {
        updateBitmap();
        ShowcaseCircleButton swbutton = ShowcaseCircleButton.build(button);
        emptyViews.put(swbutton.hashCode(), swbutton);
        touchRecs.add(swbutton.getRectF());
    }

    /**
     * Bounds are read at once. A view not yet laid out gives an empty rect, which onTouchEvent
     * fills in on the first touch.
     */
    public void setSwipeUpView(@NonNull final View view) {
        swipeUpView = view;

        final int[] location = new int[2];
        view.getLocationInWindow(location);

        final float x = location[0];
        final float y = location[1];

        swipeUpRect = new RectF(x, y, x + view.getWidth(), y + view.getHeight());
        createGestureListener();
    }

    public void setCloseOnTouch(boolean closeOnTouch) {
        this.closeOnTouch = closeOnTouch;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The first draw after measurement is the earliest point where the buffer can be created,
        // so the bitmap is allocated here if it does not exist yet.
        updateBitmap();
        if (emptyViews != null && emptyViews.size() > 0) {
            // Every frame refills the bitmap with the overlay colour before the shapes cut into it
            // again. The overlay is drawn once, after every hole is cut.
            bitmap.eraseColor(ContextCompat.getColor(getContext(), R.color.showcase_background_color));
            for (int i = 0; i < emptyViews.size(); i++) {
                AbstractShowcaseButton swbutton = emptyViews.valueAt(i);
                swbutton.drawShowcaseButton(bitmap);
            }
            // drawToCanvas ignores the shape and copies the whole buffer, so any entry would do;
            // index 0 is simply one that exists.
            emptyViews.valueAt(0).drawToCanvas(canvas, bitmap);
        }
        // Children are drawn after the overlay, so the inflated layout appears above the tint and
        // the holes.
        super.dispatchDraw(canvas);
    }

    /**
     * Checks run in a set order. A touch in a button hole returns false so the touch can go on to
     * the view beneath. Otherwise, closeOnTouch closes the overlay, and touches inside the swipe
     * area feed the gesture detector. Every other touch is consumed so nothing below reacts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // first check for button touching
        if (isTouchButton(event.getX(), event.getY())) {
            // let the touch pass through to the button underneath
            return false;
        } else if (closeOnTouch) {
            close();
            return true;
        } else if (swipeUpRect != null) {
            if (swipeUpRect.isEmpty()) {
                final int[] location = new int[2];
                swipeUpView.getLocationInWindow(location);

                final float x = location[0];
                final float y = location[1];
                swipeUpRect.set(x, y, x + swipeUpView.getWidth(), y + swipeUpView.getHeight());
            }
            if (swipeUpRect.contains(event.getX(), event.getY())) {
                // The detector only sees events that land inside the rect, so a fling is
                // recognised only if it both starts and ends there.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        }

        return true;
    }

    private void createGestureListener() {
        gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                // The detector can pass a null first event, so positions are read only when both
                // events exist.
                if (event1 == null || event2 == null) return false;

                // Closes when the finger rose more than 250 pixels, on top of the detector's own
                // speed check. A fling from y=900 to y=600 gives 300 and closes; a downward fling
                // gives a negative value and is ignored.
                if (event1.getY() - event2.getY() > 250) {
                    close();
                    return true;
                }
                return false;
            }
        };
        gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
    }

    /**
     * The rects are in window coordinates and the point is in this view's own coordinates. The two
     * match when the overlay starts at the window's top-left corner.
     */
    private boolean isTouchButton(float x, float y) {
        if (touchRecs != null && touchRecs.size() > 0) {
            for (RectF rect : touchRecs) {
                if (rect.contains(x, y)) return true;
            }
        }
        return false;
    }

    /**
     * Builder
     */
    public static class Builder {

        /**
         * The overlay is created in the constructor so the add methods can work on it before it is
         * attached; build() only inserts it into the parent.
         */
        private final ShowcaseView showcaseView;

        private ViewGroup parent;
        private int parentIndex;

        public Builder(Activity activity, int layoutId) {
            showcaseView = new ShowcaseView(activity, layoutId);

            // parentIndex is the child count at this moment, so the overlay goes above every child
            // the decor view had when the Builder was made.
            parent = (ViewGroup) activity.getWindow().getDecorView().getRootView();
            parentIndex = parent.getChildCount();
        }

        public Builder(Fragment fragment, int layoutId) {
            showcaseView = new ShowcaseView(fragment.getActivity(), layoutId);

            // getView() returns null until the fragment's view exists, so this constructor needs a
            // fragment whose view has been created.
            parent = (ViewGroup) fragment.getView();
            parentIndex = parent.getChildCount();
        }

        public ShowcaseView build() {
            parent.addView(showcaseView, parentIndex);
            return showcaseView;
        }

        public Builder addEmptyViewPortion(View view) {
            showcaseView.addEmptyViewPortion(view, 0.0f);
            return this;
        }

        public Builder addEmptyViewPortion(View view, float rotation) {
            showcaseView.addEmptyViewPortion(view, rotation);
            return this;
        }

        public Builder addButton(Button button) {
            showcaseView.addButton(button, 0.0f);
            return this;
        }

        public Builder addButton(Button button, float rotation) {
            showcaseView.addButton(button, rotation);
            return this;
        }

        public Builder addButton(ImageButton button) {
            showcaseView.addButton(button, 0.0f);
            return this;
        }

        public Builder addButton(ImageButton button, float rotation) {
            showcaseView.addButton(button, rotation);
            return this;
        }

        public Builder addCircleButton(Button button) {
            showcaseView.addCircleButton(button);
            return this;
        }

        public Builder addCircleButton(ImageButton button) {
            showcaseView.addCircleButton(button);
            return this;
        }

        /**
         * Looks the id up inside the overlay's own inflated layout, so the id must belong to a
         * view in the layout passed to the Builder.
         */
        public Builder setSwipeUpView(@IdRes int viewId) {
            View view = showcaseView.findViewById(viewId);
            showcaseView.setSwipeUpView(view);
            return this;
        }

        public Builder setSwipeUpView(@NonNull View view) {
            showcaseView.setSwipeUpView(view);
            return this;
        }

        public Builder setOnClosedListener(OnShowcaseClosedListener listener) {
            showcaseView.setOnClosedListener(listener);
            return this;
        }

        public Builder setOnOpenedListener(OnShowcaseOpenedListener listener) {
            showcaseView.setOnOpenedListener(listener);
            return this;
        }

        public Builder setCloseOnTouch(boolean value) {
            showcaseView.setCloseOnTouch(value);
            return this;
        }

    }

    /**
     * OnClosedListener
     */
    public interface OnShowcaseClosedListener {
        /**
         * args is the value given to close(int), or -1 when close() was used.
         */
        void onShowcaseClosed(int args);
    }

    /**
     * OnOpenedListener
     */
    public interface OnShowcaseOpenedListener {
        void onShowcaseOpened();
    }

}
