/*
 * Starts SEMService on each broadcast it receives. From Android O on it uses
 * startForegroundService, which requires that service to call startForeground shortly after it
 * starts, as SEMService.onCreate does.
 */
package com.britelio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class SEMAlarmReceiver extends BroadcastReceiver {

    public static final int REQUEST_CODE = 176289;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Intent intentSEM = new Intent(context, SEMService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intentSEM);
        } else {
            context.startService(intentSEM);
        }
    }

}
