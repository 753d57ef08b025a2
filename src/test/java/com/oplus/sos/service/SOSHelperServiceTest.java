/*
 * Checks the emergency path of the location-sharing service under Robolectric, with the SMS
 * manager replaced by a shadow that records each text. A new user with two contacts starts an
 * emergency, and the service goes to the foreground with its notification. A location fix then
 * produces one text per contact. A failure report for a text leads to a refresh broadcast and not
 * to a resend. Before each test, setUp builds the shared starting state through SharingSetup; the
 * test then reads what the service and the shadow recorded.
 */
package com.oplus.sos.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostSmsManager;
import com.oplus.sos.ui.NotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSmsManager.class)
public class SOSHelperServiceTest {
    /**
     * The pattern must match the whole text, so any extra wording fails the test. Group 1 is the
     * longitude and group 2 the latitude, which is the reverse of the order firstTextsSent takes
     * them in. Only digits and dots are accepted, so a negative coordinate would not match.
     */
    private static final Pattern LOCATION_TEXT = Pattern.compile(
            "\\[Emergency SOS] I need help\\. +My location: https://uri\\.amap\\.com/marker\\?position=([0-9.]+),([0-9.]+)");

    @Before
    public void setUp() {
        // Gives every test the key store, the phone and an empty list of sent texts, with the two
        // contacts saved and emergency messages turned on.
        SharingSetup.newUserWithTwoContacts();
    }

    @Test
    public void anEmergencySendsEachContactOneTextWithTheLocationLinkAndShowsTheOngoingNotification() throws Exception {
        SOSHelperService service = SharingSetup.startEmergency();
        assertNotNull("the sharing service runs", service);
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        // The service must have passed id 100 to startForeground; the shadow keeps the
        // notification and id from that call.
        assertEquals(100, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("sos_notification_channel_id", ongoing.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, service.getSystemService(NotificationManager.class)
                .getNotificationChannel("sos_notification_channel_id").getImportance());
        assertEquals("Sharing your location with your emergency contacts. Tap to see details.",
                ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The PendingIntent's saved intent is what a tap on the notification would start; it has
        // to name NotificationActivity.
        Intent opens = shadowOf(ongoing.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), opens.getComponent().getClassName());

        // firstTextsSent waits up to 10000 ms for at least two texts, so a slow fix fails here and
        // not in the loop below.
        assertTrue("both contacts get a text", SharingSetup.firstTextsSent(31.2304, 121.4737));
        List<String> numbers = new ArrayList<>();
        for (HostSmsManager.Sent sent : HostSmsManager.sent()) {
            numbers.add(sent.destination);
            Matcher text = LOCATION_TEXT.matcher(sent.text);
            // The text itself is the failure message, so a mismatch shows exactly what was sent.
            assertTrue(sent.text, text.matches());
            // The link carries the fix, moved from WGS-84 to the map grid (a few hundred metres).
            assertEquals(121.4737, Double.parseDouble(text.group(1)), 0.01);
            // A 0.01 degree tolerance leaves room for the grid shift but still catches swapped or
            // missing coordinates.
            assertEquals(31.2304, Double.parseDouble(text.group(2)), 0.01);
        }
        // Order is checked as well: texts go out in the order the contacts were added, FIRST and
        // then SECOND.
        assertEquals(Arrays.asList(SharingSetup.FIRST, SharingSetup.SECOND), numbers);

        // The radio reports that the first text failed: the code sends it no second time, it only
        // tells the default SMS app to refresh its store.
        shadowOf(HostPhone.app()).clearBroadcastIntents();
        // Fires the first text's first sent PendingIntent with the generic failure code, as the
        // radio would. The broadcasts were cleared just before, so only those that follow this
        // failure are scanned.
        HostSmsManager.sent().get(0).sentIntents.get(0)
                .send(HostPhone.app(), SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        // Two settles around a 200 ms sleep give the failure handling time to run before anything
        // is counted.
        HostPhone.settle();
        Thread.sleep(200);
        HostPhone.settle();
        // Still two entries, so the failed text was not sent again.
        assertEquals(2, HostSmsManager.sent().size());
        boolean refreshed = false;
        // The flag is or-ed over every broadcast, so one match is enough. A broadcast with the
        // right action but another package does not count.
        for (Intent broadcast : shadowOf(HostPhone.app()).getBroadcastIntents()) {
            refreshed |= Telephony.Sms.Intents.ACTION_EXTERNAL_PROVIDER_CHANGE.equals(broadcast.getAction())
                    && HostPhone.MESSAGING_APP.equals(broadcast.getPackage());
        }
        assertTrue("the messaging app is told to refresh", refreshed);
    }
}
