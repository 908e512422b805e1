/*
 * A button drawn in the app font whose text is parsed as HTML, so markup such as <b>bold</b> is
 * rendered styled rather than shown literally.
 */
package com.britelio.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.Button;

import com.britelio.SEM;

public class SemButton extends Button{
    public SemButton(Context context) {
        super(context);
        initFont();
    }

    public SemButton(Context context, AttributeSet attrs){
        super(context, attrs);
        initFont();
    }

    public SemButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFont();
    }

    private void initFont() {
        // use the app font
        Typeface tf = SEM.appFont;
        setTypeface(tf);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Each text passes through HTML parsing, so "a &amp; b" shows as "a & b".
        super.setText(Html.fromHtml(text.toString()), type);
    }
}
