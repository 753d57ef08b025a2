/*
 * Android job service that, when the scheduler starts it, sends an earthquake notification right
 * away and finishes on the spot.
 */
package com.oplus.earthquake.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.oplus.earthquake.EarthquakeInit;
import com.oplus.earthquake.data.OperationFlow;

import earthquake.notify.EarthquakeNotifier;

public class NotificationJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.i("EQWaring_NotificationJobService","onStartJob");
        EarthquakeNotifier.notifyEarthquake(EarthquakeInit.getApplicationContext(), new OperationFlow(1L), true);
        // Returning false tells JobScheduler the work is already done, so no jobFinished call is
        // needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.i("EQWaring_NotificationJobService","onStopJob");
        // False asks the scheduler not to reschedule the job after it is stopped.
        return false;
    }
}
