package com.britelio.dialog.callbacks;

/**
 * Callbacks a project dialog uses to report a changed title or changed images.
 */
public interface ProjectDialogListener {
	
	/**
     * Action to execute when the project title will be changed
     */
    public void onSetTitle(String title);
    
    /**
     * Action to execute when the project image will be changed
     */
    public void onSetImages();
}
