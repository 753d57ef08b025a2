/*
 * Delivers quake pushes to a phone subscribed at 30.66, 104.06 in Chengdu, Wuhou, and checks how
 * each one is handled. A magnitude 6.5 quake at latitude 31.1 posts notification 101 and starts
 * the warning screen. That screen's countdown must lie between 6 and 19 seconds and fall as time
 * passes, and its result reaches the server when the transfer job runs. A 5.0 quake at 33.3 only
 * replaces the notification. With the warning switched off, or with Sichuan on a pushed province
 * list, a strong quake neither changes the notification nor starts a screen.
 */
package com.oplus.foundation.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.oplus.earthquake.ui.EarthquakeWarningActivity;
import com.oplus.sos.host.EarthquakeTestEnvironment;
import com.oplus.sos.host.HostGeocoder;
import com.oplus.sos.host.HostJobs;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostPushPlatform;
import com.oplus.sos.host.Screens;

import earthquake.warning.EarthquakeSettingPref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import of.Ids;
import server.EarthquakeServer;

/**
 * HostGeocoder is installed as a Robolectric shadow for the whole class, in place of the platform
 * geocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EarthquakeTestEnvironment.class, shadows = HostGeocoder.class)
public class PushServiceTest {
    private static final double PHONE_LATITUDE = 30.66;
    private static final double PHONE_LONGITUDE = 104.06;
    /** The result-transfer job the earthquake SDK schedules (Constant.WARNING_INFO_TRANSFER_JOB_ID_BASE). */
    private static final int TRANSFER_JOB = 2020042216;

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    /**
     * Takes the first run of digits followed by " s" in the warning title as the countdown; a
     * title such as "Shaking in 12 s" gives 12, and a title without a match fails with the title
     * as the message.
     */
    private static int countdownOn(Activity screen) {
        String title = ((TextView) screen.findViewById(Ids.warningTitle)).getText().toString();
        Matcher seconds = Pattern.compile("(\\d+) s").matcher(title);
        assertTrue(title, seconds.find());
        return Integer.parseInt(seconds.group(1));
    }

    private static Notification warningNotification() {
        // Reads the notification posted with id 101 from the shadow NotificationManager, or null
        // while none is posted.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(101);
    }

    @Test
    public void aPushedQuakeWarnsByScreenAndNotificationByItsStrengthHere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EarthquakeServer server = EarthquakeTestEnvironment.server();
        HostPushPlatform.subscribedPhoneAt(PHONE_LATITUDE, PHONE_LONGITUDE, "Sichuan", "Chengdu", "Wuhou");

        // A strong quake about 50 km away that started just now: the warning screen counts down
        // to the shaking and the notification tells of it.
        HostPushPlatform.deliver(HostPushPlatform.quake(1001L, 6.5, 31.1, 104.06, System.currentTimeMillis()));
        // The push gets up to 5000 ms to post the notification before the started screen is read.
        assertTrue(HostPhone.waitFor(() -> warningNotification() != null, 5000));
        Intent screenIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(EarthquakeWarningActivity.class.getName(), screenIntent.getComponent().getClassName());
        // The screen started by the push carries source_type 1, while the intent behind the
        // notification's tap carries 2.
        assertEquals(1, screenIntent.getIntExtra("source_type", 0));
        Activity screen = Screens.open(screenIntent);
        int first = countdownOn(screen);
        // The quake lies 0.44 degrees of latitude north of the phone, about 49 km, and the
        // countdown must fall within 6 to 19 seconds inclusive.
        assertTrue("countdown " + first, first > 5 && first < 20);
        // Real time has to pass for the countdown to drop, so the thread sleeps 2.1 s and the main
        // looper then runs 3 s of posted work before the title is read again.
        Thread.sleep(2100);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(countdownOn(screen) < first);
        // The greedy pattern strips everything up to the last " · ", so only the magnitude and
        // place part of the title is compared.
        assertEquals("Magnitude 6.5 earthquake in Test county", warningNotification().extras.getString(Notification.EXTRA_TITLE).replaceAll("^.* · ", ""));
        assertTrue(warningNotification().extras.getString(Notification.EXTRA_TEXT), warningNotification().extras.getString(Notification.EXTRA_TEXT).contains("ChengduWuhou"));
        // Tapping the notification opens the warning screen again.
        Intent tap = shadowOf(warningNotification().contentIntent).getSavedIntent();
        assertEquals(EarthquakeWarningActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(2, tap.getIntExtra("source_type", 0));

        // The result of the warning reaches the warning server when the transfer job runs.
        HostJobs.run(TRANSFER_JOB);
        assertTrue(HostPhone.waitFor(() -> !server.results().isEmpty(), 5000));
        JSONObject result = new JSONObject(server.results().get(0));
        assertEquals(1001L, result.getLong("eventId"));
        assertEquals(0, result.getInt("result"));
        assertTrue(result.getInt("countdown") > 5);
        screen.finish();
        HostPhone.settle();

        // A weak quake far away: the notification only.
        Notification strong = warningNotification();
        HostPushPlatform.deliver(HostPushPlatform.quake(1002L, 5.0, 33.3, 104.06, System.currentTimeMillis()));
        assertTrue(HostPhone.waitFor(() -> warningNotification() != strong, 5000));
        assertTrue(warningNotification().extras.getString(Notification.EXTRA_TITLE).endsWith("Magnitude 5.0 earthquake in Test county"));
        // No screen starts for the weak quake, whose epicentre is 2.64 degrees north, about 290 km
        // from the phone.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Switched off, the phone takes no warning.
        Notification weak = warningNotification();
        new EarthquakeSettingPref().setWarningEnabled(false);
        HostPushPlatform.deliver(HostPushPlatform.quake(1003L, 6.5, 31.1, 104.06, System.currentTimeMillis()));
        // assertFalse on the wait means the notification stayed the same object for the whole 1500
        // ms.
        assertFalse(HostPhone.waitFor(() -> warningNotification() != weak, 1500));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The authority forbids warnings in the phone's province: a strong quake there does nothing.
        new EarthquakeSettingPref().setWarningEnabled(true);
        // The province list goes through the same push channel as the quakes and is delivered
        // before quake 1004.
        HostPushPlatform.deliver(new JSONObject().put("type", "govList").put("version", 1).put("provinces", new JSONArray().put("Sichuan")).toString());
        HostPushPlatform.deliver(HostPushPlatform.quake(1004L, 6.5, 31.1, 104.06, System.currentTimeMillis()));
        assertFalse(HostPhone.waitFor(() -> warningNotification() != weak, 1500));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
