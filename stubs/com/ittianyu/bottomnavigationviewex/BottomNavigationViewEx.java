/*
 * Stand-in for ittianyu's BottomNavigationViewEx (not served by any registry here): the design
 * library's BottomNavigationView; the animation and shifting switches change nothing.
 */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableAnimation(boolean enable) {
    }

    public void enableShiftingMode(boolean enable) {
    }

    public void enableItemShiftingMode(boolean enable) {
    }
}
