/*
 * Asks EarthquakeInit to schedule the push-registration job twice, first with the warning off and
 * then with it on. Each time it runs the job through HostJobs. It checks that only the second run
 * registers for pushes and records a register time. It also checks that no job with that id is
 * left pending afterwards.
 */
package com.oplus.earthquake;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;

import com.oplus.sos.host.HostJobs;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;

import app.push.PushUtils;
import earthquake.warning.EarthquakeSettingPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterPushMessageJobServiceTest {
    /**
     * The id HostJobs.run must use to run the job that runRegistTaskByJobScheduler schedules.
     */
    private static final int REGISTER_JOB = 2021110115;

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void theRegisterJobRegistersOnlyWhileTheWarningIsOn() {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // Switched off: the job ends without registering.
        EarthquakeInit.runRegistTaskByJobScheduler();
        HostJobs.run(REGISTER_JOB);
        // Lets pending work finish, so the negative check below cannot pass merely by running too
        // early.
        HostPhone.settle();
        assertFalse(PushUtils.isRegistered());

        // Switched on (e.g. restored): the job registers for pushes and records when.
        new EarthquakeSettingPref().setWarningEnabled(true);
        EarthquakeInit.runRegistTaskByJobScheduler();
        HostJobs.run(REGISTER_JOB);
        // Registration completes asynchronously, so both outcomes are polled for up to 5000 ms.
        assertTrue(HostPhone.waitFor(PushUtils::isRegistered, 5000));
        assertTrue(HostPhone.waitFor(() -> new EarthquakeSettingPref().getLastRegisterTime() > 0, 5000));
        // After a successful run no job with this id remains scheduled.
        assertNull(scheduler.getPendingJob(REGISTER_JOB));
    }
}
