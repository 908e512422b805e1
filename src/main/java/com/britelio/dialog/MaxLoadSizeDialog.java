package com.britelio.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.britelio.R;

/**
 * The notice that a project holds at most its maximum of frames; it shows itself as it is made.
 */
public class MaxLoadSizeDialog {

    public MaxLoadSizeDialog(Context context) {
        new AlertDialog.Builder(context).setMessage(R.string.max_frames_reached).setPositiveButton(R.string.ok, null).show();
    }
}
