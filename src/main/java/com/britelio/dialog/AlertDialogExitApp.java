/*
 * Any touch event on this dialog finishes the Activity passed as context and dismisses the dialog;
 * a context that is not an Activity makes the cast throw ClassCastException.
 */
package com.britelio.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;

public class AlertDialogExitApp extends AlertDialog {
    Context mContext;
    public AlertDialogExitApp(Context context) {
        super(context);
        mContext=context;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ((Activity)mContext).finish();
        dismiss();
        return false;
    }

}
