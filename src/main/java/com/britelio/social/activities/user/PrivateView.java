package com.britelio.social.activities.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The mark over a private video tile, as tall as the tile: the width times the given ratio.
 */
public class PrivateView extends View {
    private float ratio = 0;

    public PrivateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width * ratio));
        }
    }
}
