/*
 * Delivers a quake warning to a subscribed phone and waits for notification 101. It sends that
 * notification's delete intent as a swipe would. Then it polls the log for the dismissal tracking
 * event.
 */
package com.oplus.earthquake.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.oplus.sos.host.EarthquakeTestEnvironment;
import com.oplus.sos.host.HostGeocoder;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostPushPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = EarthquakeTestEnvironment.class, shadows = HostGeocoder.class)
public class EarthquakeNotificationDeleteReceiverTest {

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void dismissingTheWarningNotificationIsCounted() throws Exception {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        HostPushPlatform.subscribedPhoneAt(30.66, 104.06, "Sichuan", "Chengdu", "Wuhou");
        HostPushPlatform.deliver(HostPushPlatform.quake(4001L, 5.0, 33.3, 104.06, System.currentTimeMillis()));
        // The notification is posted off the test thread, so it is polled for before its delete
        // intent is read.
        assertTrue(HostPhone.waitFor(() -> shadowOf(notifications).getNotification(101) != null, 5000));
        Notification warning = shadowOf(notifications).getNotification(101);

        // The user swipes the notification away: the system sends its delete intent.
        warning.deleteIntent.send();
        // Lets the delete receiver run before the log is searched.
        HostPhone.settle();
        // Matches substrings of the messages logged under Track.TrackEvent, so extra fields in the
        // message do not break the check.
        assertTrue(HostPhone.waitFor(() -> ShadowLog.getLogsForTag("Track.TrackEvent").stream()
                .anyMatch(log -> log.msg.contains("group=05, id=1502") && log.msg.contains("\"notification_clean\":\"0\"")), 5000));
    }
}
