package com.britelio.dialog.callbacks;

import android.app.DialogFragment;

/**
 * Button callbacks; the second overload also hands over the dialog that was clicked.
 */
public interface SimpleDialogListener {

	/**
	 * Action to execute on a dialog button click
	 */
	public void onClickButton(int idFrame);
	
	/**
	 * Action to execute on a dialog button click
	 */
	public void onClickButton(int idFrame, DialogFragment dialogFragment);

}
