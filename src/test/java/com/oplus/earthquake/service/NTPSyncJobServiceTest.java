/*
 * Requests a time sync the way turning the warning on does and runs its job on a phone with no
 * time server. It checks that the failure count rises to 1. It also checks that a retry with this
 * id is scheduled a day later.
 */
package com.oplus.earthquake.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import com.brivitor.sdk.utils.PreferencesHelper;
import com.oplus.earthquake.utils.EQWarningUtils;
import com.oplus.sos.host.HostJobs;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NTPSyncJobServiceTest {
    private static final int NTP_JOB = 2020042214;

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void aFailedTimeSyncIsCountedAndTriedAgainTheNextDay() {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // As turning the warning on asks: a sync in a second. The phone has no time server set.
        EQWarningUtils.requireNtpSync(EQWarningUtils.REQUEST_AFTER_SECONDS);
        // REQUEST_AFTER_SECONDS gives a minimum latency of 1000 ms, that is, one second.
        assertEquals(1000L, scheduler.getPendingJob(NTP_JOB).getMinLatencyMillis());
        HostJobs.run(NTP_JOB);
        // The test waits until a job with this id is pending after the run; its latency is then
        // checked as the retry.
        assertTrue(HostPhone.waitFor(() -> scheduler.getPendingJob(NTP_JOB) != null, 5000));
        assertEquals(1, PreferencesHelper.INSTANCE.getInt("ntp_sync_failed_times", 0));
        JobInfo retry = scheduler.getPendingJob(NTP_JOB);
        assertNotNull(retry);
        // 86_400_000 ms is 24 hours.
        assertEquals(86_400_000L, retry.getMinLatencyMillis());
    }
}
