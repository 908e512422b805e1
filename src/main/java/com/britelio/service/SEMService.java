/*
 * Runs a fixed batch of background loads on the IntentService worker thread each time the service
 * is started. On Android O and later, onCreate first creates a silent notification channel and
 * puts the service in the foreground with an ongoing notification on it. That meets the
 * startForegroundService contract used by SEMAlarmReceiver. onHandleIntent then asks
 * LoadBackgroundManager for video highlights, zone packages, banners and popular tags, in that
 * order. The service stops itself once its queued intents are handled.
 */
package com.britelio.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.britelio.R;
import com.britelio.utils.LoadBackgroundManager;

public class SEMService extends IntentService {

    public SEMService() {
        super("SEMService");

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Needed only from O on, where a service started through startForegroundService must call
        // startForeground soon after it starts or the system stops it with an error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String chan = createNotificationChannel();
            Notification notification =
                    new NotificationCompat.Builder(this, chan).setOngoing(true).
                            setSmallIcon(R.mipmap.ic_launcher).setCategory(Notification.CATEGORY_SERVICE)
                            .build();

            startForeground(101, notification);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.i("SEMService", "Service running");
        LoadBackgroundManager.loadVideoHighlights(getApplicationContext());
        LoadBackgroundManager.loadBritelioZonePackages(getApplicationContext());
        LoadBackgroundManager.loadBanners(getApplicationContext());

        LoadBackgroundManager.loadPopularTags();
    }


    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel() {
        String channelId = "BritelioUpdateService";
        String channelName = "BritelioUpdateService";
        // IMPORTANCE_NONE keeps this channel's notifications from showing or making sound, so the
        // required foreground notification stays out of sight.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_NONE);
        getApplicationContext();
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        service.createNotificationChannel(notificationChannel);
        return channelId;
    }


}
