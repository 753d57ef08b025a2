/*
 * Checks that with every location permission denied, starting an emergency still sends plain texts
 * and then ends. The ongoing notification asks for location access, has no content intent, and a
 * toast is shown. Each of the two contacts gets one text with no location part. Emergency mode
 * then ends, no later text follows, and no notification stays on the SOS channel.
 */
package sos.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;

import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostSmsManager;
import com.oplus.sos.service.SOSHelperService;
import com.oplus.sos.service.SharingSetup;
import com.oplus.sos.utils.SosSettingsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSmsManager.class)
public class ShareLocationManagerTest {

    @Before
    public void setUp() {
        SharingSetup.newUserWithTwoContacts();
        // All three location permissions are denied after the user setup, so the emergency starts
        // with no location access.
        shadowOf(HostPhone.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    @Test
    public void withoutLocationPermissionOneTextWithoutLocationGoesOutAndEmergencyModeEnds() {
        SOSHelperService service = SharingSetup.startEmergency();
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals("Allow location access so that your location can be shared with your emergency contacts.",
                ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull("nothing to open without the permission", ongoing.contentIntent);
        assertTrue(ShadowToast.shownToastCount() > 0);

        // Two texts are expected, one for each contact created by newUserWithTwoContacts.
        assertTrue(HostPhone.waitFor(() -> HostSmsManager.sent().size() >= 2, 10000));
        for (HostSmsManager.Sent sent : HostSmsManager.sent()) {
            // The text must match exactly, so any location suffix would fail here.
            assertEquals("[Emergency SOS] I need help.", sent.text);
        }
        assertTrue(HostPhone.waitFor(() -> !SosSettingsUtils.isInEmergencyMode(HostPhone.app()), 2000));
        // A condition that never holds makes this a plain 300 ms pause; after it the count must
        // still be 2, so no late third text went out.
        HostPhone.waitFor(() -> false, 300);
        assertEquals(2, HostSmsManager.sent().size());
        // Checks every notification left on the NotificationManager, not just the foreground one,
        // for the SOS channel id.
        assertFalse(shadowOf(HostPhone.app().getSystemService(android.app.NotificationManager.class))
                .getAllNotifications().stream().anyMatch(n -> n.getChannelId().equals("sos_notification_channel_id")));
    }
}
