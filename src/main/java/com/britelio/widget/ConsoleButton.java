/*
 * A touchable console button that shows a number next to a left or right arrow, both read from
 * layout attributes. The XML constructors read the attributes before init builds the child views,
 * because init picks the arrow side and the text from them. A touch-down on the button reports its
 * number to a registered listener.
 */
package com.britelio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britelio.R;
import com.britelio.SEM;

public class ConsoleButton extends RelativeLayout implements View.OnTouchListener {

    private boolean isNext;
    private int number;
    private OnClickConsoleButtonListener listener;
    private ImageView imageView;
    private TextView textView;

    public boolean isNext() {
        return isNext;
    }

    public ConsoleButton(Context context) {
        super(context);
        // No attributes here, so the button shows a left arrow and the number 0.
        init();
    }

    public ConsoleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index: 0 is the next flag and 1 is the number, defaulting to
        // false and 0.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.ConsoleButton,0,0);
        try {
            isNext = a.getBoolean(0,false);
            number = a.getInt(1,0);;
        } finally {
            // The typed array is recycled even if reading throws.
            a.recycle();
        }
        init();
    }

    public ConsoleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.ConsoleButton,0,0);
        try {
            isNext = a.getBoolean(0,false);
            number = a.getInt(1,0);;
        } finally {
            a.recycle();
        }
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.button_console_next_prev_layout,this);
        imageView = (ImageView)findViewById(R.id.imageViewN);
        textView = (TextView)findViewById(R.id.textViewN);
        textView.setTypeface(SEM.appFont);
        if(isNext) {
            // right arrow, right aligned.
            textView.setPadding(0,0,dp2px(24),0);
            imageView.setScaleType(ImageView.ScaleType.FIT_END);
            imageView.setImageResource(R.drawable.preview_arrow_right);
        }
        else {
            // left arrow, left aligned.
            textView.setPadding(dp2px(24), 0, 0, 0);
            imageView.setImageResource(R.drawable.preview_arrow_left);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
        }

        // Concatenating with an empty string turns the int into its decimal text, for example 7
        // into "7".
        textView.setText(""+number);
        // listen for touches
        this.setOnTouchListener(this);
    }

    /**
     * Converts density-independent pixels to pixels for this screen and truncates the result; at
     * density 2.0, 24 dp gives 48 px.
     */
    public int dp2px(int dp){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getContext().getResources().getDisplayMetrics());
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // react on touch down only.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            if(listener!=null){
                listener.onClickConsoleButtonListener(v,number);
            }
            // Consuming the down event lets later events of the same gesture come to this
            // listener. Other actions return false and trigger nothing, so each press fires the
            // listener once.
            return true;
        }
        return false;
    }

    public void setOnClickConsoleButtonListener(OnClickConsoleButtonListener listener) {
        this.listener = listener;
    }

    public static interface OnClickConsoleButtonListener {
        public void onClickConsoleButtonListener(View v, int number);
    }
}
