package com.oplus.earthquake;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.oplus.earthquake.data.PushAppAdapter;
import com.oplus.earthquake.utils.EQWarningUtils;
import com.oplus.sos.utils.LogUtil;

import earthquake.warning.EarthquakeSettingPref;

/**
 * Job 2021110115 (scheduled by EarthquakeInit.runRegistTaskByJobScheduler, e.g. after the
 * switches were restored): registers the earthquake warning with the push service once the
 * network is up. A failed registration asks the scheduler to retry with its backoff; with the
 * warning switched off the job just ends.
 */
public class RegisterPushMessageJobService extends JobService {
    private static final String TAG = "EQWaring_RegisterPushMessageJobService";

    @Override
    public boolean onStartJob(JobParameters params) {
        LogUtil.logInfoTagged(TAG, "onStartJob");
        if (!new EarthquakeSettingPref().isEarthquakeWarningOn()) {
            LogUtil.logInfoTagged(TAG, "earthquake warning is off, nothing to register");
            return false;
        }
        PushAppAdapter adapter = PushAppAdapter.getInstance();
        // The listener removes itself with the first result, so the job finishes once.
        adapter.setRegisterListener(TAG, (success, code, msg) -> {
            adapter.removeRegister(TAG);
            LogUtil.logInfoTagged(TAG, "register result " + success + ", code " + code);
            if (success) {
                new EarthquakeSettingPref().setLastRegisterTime(System.currentTimeMillis());
            }
            jobFinished(params, !success);
        });
        EQWarningUtils.registerPushMessage(adapter);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogUtil.logInfoTagged(TAG, "onStopJob");
        PushAppAdapter.getInstance().removeRegister(TAG);
        // Stopped before a result: run again later.
        return true;
    }
}
