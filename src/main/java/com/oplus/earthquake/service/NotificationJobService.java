package com.oplus.earthquake.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.oplus.earthquake.EarthquakeInit;
import com.oplus.earthquake.data.OperationFlow;

import m9.a_2;

public class NotificationJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.i("EQWaring_NotificationJobService","onStartJob");
        a_2.c(EarthquakeInit.getApplicationContext(),1,new OperationFlow(1L));
        // Returning false marks the job finished once this returns, so jobFinished is never
        // needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.i("EQWaring_NotificationJobService","onStopJob");
        // False means a stopped job is not rescheduled.
        return false;
    }
}
