/*
 * Turns a system connectivity broadcast into an in-app event. It reads the networkInfo extra,
 * reduces it to one connected-or-connecting flag, and sends that flag as "_network_state_change_"
 * in an "intent-event" broadcast through LocalBroadcastManager.
 */
package com.britelio.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    private Intent eventIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Broadcasts with no extras are ignored, so no local event is sent for them.
        if (extras != null) {
            NetworkInfo ni = (NetworkInfo) extras.get("networkInfo");
            // A missing or null networkInfo extra counts as disconnected, so isConnected is false.
            boolean isConnected = ni != null && ni.isConnectedOrConnecting();
            eventIntent = new Intent("intent-event");
            eventIntent.putExtra("_network_state_change_", isConnected);
            LocalBroadcastManager.getInstance(context).sendBroadcast(eventIntent);
        }
    }

}
