package com.oplus.sos.host;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The system's part for scheduled jobs, which Robolectric only records: when a pending job's
 * time and constraints are met, Android takes it off the pending list, creates its service and
 * starts the job.
 */
public final class HostJobs {
    private HostJobs() {
    }

    /** Runs the pending job with the given id; fails when none is pending. Returns its service. */
    public static JobService run(int jobId) {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        JobInfo job = scheduler.getPendingJob(jobId);
        if (job == null) {
            throw new AssertionError("no job " + jobId + " is scheduled");
        }
        scheduler.cancel(jobId);
        try {
            JobService service = Robolectric.setupService(
                    Class.forName(job.getService().getClassName()).asSubclass(JobService.class));
            service.onStartJob(null);
            return service;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
