/*
 * Drives one earthquake warning from the test push platform to a phone subscribed in Chengdu. It
 * then fires the survey alarm that the warning schedules, and checks what the test server
 * receives. Last, it waits for the upload queue kept in PreferencesHelper to empty.
 */
package com.brivitor.sdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.brivitor.sdk.utils.PreferencesHelper;
import com.oplus.sos.host.EarthquakeTestEnvironment;
import com.oplus.sos.host.HostGeocoder;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostPushPlatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import server.EarthquakeServer;

/**
 * Runs under the earthquake test application with the geocoder shadow, so the push, server and
 * place-name answers all come from the test host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EarthquakeTestEnvironment.class, shadows = HostGeocoder.class)
public class AlarmReceiverTest {

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void theSurveyAlarmAfterAWarningUploadsItsResult() throws Exception {
        EarthquakeServer server = EarthquakeTestEnvironment.server();
        HostPushPlatform.subscribedPhoneAt(30.66, 104.06, "Sichuan", "Chengdu", "Wuhou");
        // startAt is read just before delivery and is the base of the expected trigger time, so a
        // startAt of 1_000 ms gives 301_000 ms.
        long startAt = System.currentTimeMillis();
        HostPushPlatform.deliver(HostPushPlatform.quake(5001L, 5.0, 33.3, 104.06, startAt));
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        // The warning is handled off the test thread, so the alarm is polled for up to 5000 ms
        // rather than read at once.
        assertTrue(HostPhone.waitFor(() -> alarms.peekNextScheduledAlarm() != null, 5000));
        ShadowAlarmManager.ScheduledAlarm survey = alarms.peekNextScheduledAlarm();
        // The survey comes when the warning expires (the server's policy: 300 s after its update).
        assertEquals(startAt + 300_000L, survey.triggerAtTime);

        // Sending the alarm's PendingIntent directly plays its firing without advancing the clock.
        survey.operation.send();
        assertTrue(HostPhone.waitFor(() -> !server.results().isEmpty(), 5000));
        JSONObject result = new JSONObject(server.results().get(0));
        // The uploaded JSON must name the same event id that was delivered.
        assertEquals(5001L, result.getLong("eventId"));
        assertEquals(5, result.getInt("result"));
        assertEquals("ACME", result.getString("platform"));
        // An uploaded result leaves the queue.
        assertTrue(HostPhone.waitFor(() -> PreferencesHelper.INSTANCE.getString("uploadJson", "").equals("[]"), 5000));
    }
}
