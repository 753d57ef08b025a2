/*
 * Starts an emergency for a user with two contacts and checks that the wrap-up job is scheduled to
 * run after four hours. The test then runs the job directly, as the scheduler would, and checks
 * that the sharing service stops and the notifications are cleared. It also checks that each
 * contact gets one last-location text and that the job is no longer pending. HostSmsManager,
 * installed as a shadow, records every text sent, and SharingSetup prepares the user and the
 * emergency.
 */
package com.oplus.sos.helper.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;

import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostServices;
import com.oplus.sos.host.HostSmsManager;
import com.oplus.sos.service.SOSHelperService;
import com.oplus.sos.service.SharingSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSmsManager.class)
public class StopSOSHelperServiceJobTest {

    @Before
    public void setUp() {
        SharingSetup.newUserWithTwoContacts();
    }

    @Test
    public void afterFourHoursTheLastLocationGoesOutAndSharingStops() {
        SharingSetup.startEmergency();
        // The first texts carry the location at latitude 31.2304 and longitude 121.4737, and they
        // take indices 0 and 1 of the sent list.
        assertTrue(SharingSetup.firstTextsSent(31.2304, 121.4737));
        JobInfo wrapUp = HostPhone.app().getSystemService(JobScheduler.class).getPendingJob(2022110310);
        assertNotNull("the wrap-up is scheduled", wrapUp);
        assertEquals(new ComponentName(HostPhone.app(), StopSOSHelperServiceJob.class), wrapUp.getService());
        // 4 × 60 × 60 × 1000 = 14,400,000 ms, which is four hours.
        assertEquals(4 * 60 * 60 * 1000L, wrapUp.getMinLatencyMillis());

        // Four hours later the system runs the job.
        StopSOSHelperServiceJob job = Robolectric.buildService(StopSOSHelperServiceJob.class).create().get();
        // The job is called with null parameters, so it gets no job id or extras from them.
        job.onStartJob(null);
        HostPhone.settle();
        assertTrue(shadowOf(job).getIsJobFinished());
        assertNull("the sharing service stopped", HostServices.running(SOSHelperService.class));
        assertEquals(0, shadowOf(HostPhone.app().getSystemService(NotificationManager.class)).size());

        // Waits up to 10000 ms for four texts in total: two first texts and two last-location
        // texts.
        assertTrue("both contacts get the last location", HostPhone.waitFor(() -> HostSmsManager.sent().size() >= 4, 10000));
        // Indices 2 and 3 are the last-location texts; the link puts longitude before latitude, so
        // 121.4… comes first and then 31.2….
        for (HostSmsManager.Sent last : HostSmsManager.sent().subList(2, 4)) {
            assertTrue(last.text, last.text.matches(
                    "My last known location: https://uri\\.amap\\.com/marker\\?position=121\\.4[0-9]+,31\\.2[0-9]+"));
        }
        // The last text goes to the second contact, so the texts follow the order of the contacts.
        assertEquals(SharingSetup.SECOND, HostSmsManager.sent().get(3).destination);
        assertNull(HostPhone.app().getSystemService(JobScheduler.class).getPendingJob(2022110310));
    }
}
