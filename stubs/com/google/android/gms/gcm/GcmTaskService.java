/*
 * Stand-in for Google Play services' GcmTaskService (play-services-gcm is not served): the base of
 * the job queue's GCM scheduler service. No task service runs here, so it binds to nothing.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
