package com.britelio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame that holds the editor's big preview; SlidingTopMargin slides it open and shut.
 */
public class PreviewContainer extends FrameLayout {

    public PreviewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
