/*
 * Sets every drawer child to MATCH_PARENT width just before the normal measuring.
 */
package com.britelio.searchengine.googleimages.ui.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A drawer layout whose drawer opens as wide as the screen.
 */
public class FullDrawerLayout extends DrawerLayout {

    public FullDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child)) {
                // Set before super.onMeasure, so DrawerLayout measures the drawer at full width.
                child.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private boolean isDrawerView(View child) {
        // DrawerLayout recognises drawers by their layout gravity; the content child keeps gravity
        // 0.
        return ((LayoutParams) child.getLayoutParams()).gravity != 0;
    }
}
