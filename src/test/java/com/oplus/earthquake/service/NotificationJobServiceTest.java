/*
 * Runs NotificationJobService before and after a quake warning reaches the phone. It checks the
 * job posts notification 101 only once a warning exists, and that it reposts the warning after the
 * original was cancelled. schedule() is called before each HostJobs.run so that a job with this id
 * is there to run.
 */
package com.oplus.earthquake.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;

import com.oplus.sos.host.EarthquakeTestEnvironment;
import com.oplus.sos.host.HostGeocoder;
import com.oplus.sos.host.HostJobs;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostPushPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = EarthquakeTestEnvironment.class, shadows = HostGeocoder.class)
public class NotificationJobServiceTest {
    /**
     * The id given to both the scheduled JobInfo and HostJobs.run; they must match for the run to
     * find the job.
     */
    private static final int NOTIFICATION_JOB = 2020042215;

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    /**
     * Builds a JobInfo with no constraints for NotificationJobService; scheduling the same id
     * again replaces any pending job.
     */
    private static void schedule() {
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        scheduler.schedule(new JobInfo.Builder(NOTIFICATION_JOB,
                new ComponentName(RuntimeEnvironment.getApplication(), NotificationJobService.class)).build());
    }

    @Test
    public void theNotificationJobPostsTheLastWarningAgain() throws Exception {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // No warning yet: the job posts nothing.
        schedule();
        HostJobs.run(NOTIFICATION_JOB);
        // Checked with no prior warning: the job has nothing to repost.
        assertNull(shadowOf(notifications).getNotification(101));

        HostPushPlatform.subscribedPhoneAt(30.66, 104.06, "Sichuan", "Chengdu", "Wuhou");
        HostPushPlatform.deliver(HostPushPlatform.quake(6001L, 5.0, 33.3, 104.06, System.currentTimeMillis()));
        assertTrue(HostPhone.waitFor(() -> shadowOf(notifications).getNotification(101) != null, 5000));
        // Cancelled so that the check below sees a notification posted by the job, not the
        // warning's own.
        notifications.cancel(101);
        schedule();
        HostJobs.run(NOTIFICATION_JOB);
        // Checked without waiting, because the job posts its notification during HostJobs.run.
        assertNotNull(shadowOf(notifications).getNotification(101));
    }
}
