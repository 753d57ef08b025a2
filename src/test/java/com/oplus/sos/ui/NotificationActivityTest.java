/*
 * Starts emergency location sharing for a user with two contacts, follows the ongoing
 * notification's tap into NotificationActivity and confirms its stop dialog. Stopping must finish
 * the screen, stop SOSHelperService, leave emergency mode and end location updates, and an
 * emergency started right after must still get its queued texts out.
 */
package com.oplus.sos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostServices;
import com.oplus.sos.host.HostSmsManager;
import com.oplus.sos.service.SOSHelperService;
import com.oplus.sos.service.SharingSetup;
import com.oplus.sos.utils.SosSettingsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSmsManager.class)
public class NotificationActivityTest {

    @Before
    public void setUp() {
        SharingSetup.newUserWithTwoContacts();
    }

    @Test
    public void stopInTheOngoingNotificationsDialogEndsTheSharing() {
        SOSHelperService service = SharingSetup.startEmergency();
        assertTrue(SharingSetup.firstTextsSent(31.2304, 121.4737));
        assertTrue(SosSettingsUtils.isInEmergencyMode(HostPhone.app()));

        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        // The notification's PendingIntent is unwrapped to the intent it would start, so the
        // activity is built as a tap would open it.
        Intent tap = shadowOf(ongoing.contentIntent).getSavedIntent();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your emergency contacts will no longer receive your location.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostPhone.settle();

        assertTrue(screen.isFinishing());
        assertNull("the sharing service stopped", HostServices.running(SOSHelperService.class));
        assertFalse(SosSettingsUtils.isInEmergencyMode(HostPhone.app()));
        // The location updates ended with the service: a later fix sends nothing.
        HostPhone.fix(31.25, 121.50);
        // The condition never holds, so this only lets the full 300 timeout pass for any late
        // text.
        HostPhone.waitFor(() -> false, 300);
        // Still only the first two texts: a fix after the stop must add none.
        assertEquals(2, HostSmsManager.sent().size());

        // A new emergency right after the stop, while the sender still pauses between texts: the
        // stop's last-location texts go out, then the new emergency's texts.
        SharingSetup.startEmergency();
        HostPhone.fix(31.2304, 121.4737);
        // Six means four more texts after the first two, covering the stop's last-location texts
        // and the new emergency's texts, with 15000 allowed for the pauses between them.
        assertTrue("the queued texts never went out", HostPhone.waitFor(() -> HostSmsManager.sent().size() >= 6, 15000));
    }
}
