/*
 * One-shot global layout listener: on the first layout pass, when the view has a width, it
 * unregisters itself, asks TextResizer for a size for the given text and applies it in sp.
 */
package com.britelio.interactivevideo.views.textutils;

import android.app.Activity;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class TextResizerLayoutCallback implements ViewTreeObserver.OnGlobalLayoutListener {

    private TextView textView;
    private String text;
    private Activity context;

    public TextResizerLayoutCallback(Activity context, TextView textView, String text) {
        this.textView = textView;
        this.text = text;
        this.context = context;
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener first matters because setTextSize triggers another layout, which
        // would otherwise call this again and again.
        textView.getViewTreeObserver()
                .removeOnGlobalLayoutListener(this);

        TextResizer textResizer = new TextResizer(context);
        int size = textResizer.adaptTextSize(text, textView);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
