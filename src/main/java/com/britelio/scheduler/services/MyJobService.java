/*
 * Gives the job queue library's framework JobScheduler service the JobManager, found by casting
 * this service's Application to SEM, so the app's Application class must be SEM.
 */
package com.britelio.scheduler.services;

import android.support.annotation.NonNull;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.britelio.SEM;

public class MyJobService extends FrameworkJobSchedulerService {
    @NonNull
    @Override
    protected JobManager getJobManager() {
        return ((SEM) getApplication()).getJobManager();
    }
}
