/*
 * Checks that location sharing started while the user's storage is still locked holds back its
 * texts until the unlock broadcast arrives. It then checks that the location goes to both contacts
 * set up in setUp, with the first contact texted first.
 */
package com.oplus.sos.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.UserManager;

import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostSmsManager;
import com.oplus.sos.service.SharingSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSmsManager.class)
public class UnlockDeviceReceiverTest {

    @Before
    public void setUp() {
        SharingSetup.newUserWithTwoContacts();
    }

    @Test
    public void sharingStartedBeforeTheFirstUnlockResumesWhenTheUserUnlocks() {
        UserManager users = HostPhone.app().getSystemService(UserManager.class);
        shadowOf(users).setUserUnlocked(false);
        SharingSetup.startEmergency();
        // Locked storage: the service waits for the unlock and asks for no location yet.
        HostPhone.fix(31.2304, 121.4737);
        // The condition is never true, so the whole wait runs out, giving the service time in
        // which it must still send nothing.
        HostPhone.waitFor(() -> false, 300);
        assertEquals(0, HostSmsManager.sent().size());

        shadowOf(users).setUserUnlocked(true);
        HostPhone.app().sendBroadcast(new Intent(Intent.ACTION_USER_UNLOCKED));
        HostPhone.settle();
        assertTrue("both contacts get the location", SharingSetup.firstTextsSent(31.2304, 121.4737));
        // Index 0 is the first text sent, so this pins the sending order to the first contact.
        assertEquals(SharingSetup.FIRST, HostSmsManager.sent().get(0).destination);
        assertTrue(HostSmsManager.sent().get(0).text.contains("https://uri.amap.com/marker?position="));
    }
}
