/*
 * Gives the job queue library's GCM-based scheduler service the shared JobManager, which it reads
 * from the singleton returned by SEM.getInstance().
 */
package com.britelio.scheduler.services;

import android.support.annotation.NonNull;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.britelio.SEM;

public class MyGcmJobService extends GcmJobSchedulerService {
    @NonNull
    @Override
    protected JobManager getJobManager() {
        return SEM.getInstance().getJobManager();
    }
}
