package com.britelio.dialog;

import android.content.Context;

import com.britelio.social.SocialUtils;

/**
 * The no-connection notice; it shows itself as it is made.
 */
public class AlertMissConnectionDialog {

    public AlertMissConnectionDialog(Context context) {
        SocialUtils.createAlertDialogNetworkError(context).show();
    }
}
