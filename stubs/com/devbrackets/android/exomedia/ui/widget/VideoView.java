/*
 * Stand-in for ExoMedia's VideoView (not served by any registry here), on the platform VideoView.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        stopPlayback();
    }

    public void release() {
        suspend();
    }
}
