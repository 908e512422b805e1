package com.britelio.dialog.callbacks;

import java.sql.SQLException;

/**
 * Callbacks for a two-button confirmation dialog about one frame; onClickYes may throw
 * SQLException.
 */
public interface ConfirmDialogListener {
    /**
     * Action to execute on select positive button
     */
    public void onClickYes(int idFrame) throws SQLException;
    public void onClickNo(int idFrame);
}
