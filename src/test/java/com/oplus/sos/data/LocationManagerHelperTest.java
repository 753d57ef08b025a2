/*
 * Runs an emergency in which no location fix arrives and checks the texts sent through the
 * HostSmsManager shadow. The two contacts receive the help text without a link, and then the
 * StopSOSHelperServiceJob's wrap-up sends the no-location message to them.
 */
package com.oplus.sos.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oplus.sos.helper.countdown.StopSOSHelperServiceJob;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostSmsManager;
import com.oplus.sos.service.SharingSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSmsManager.class)
public class LocationManagerHelperTest {

    @Before
    public void setUp() {
        SharingSetup.newUserWithTwoContacts();
    }

    @Test
    public void withNoFixTheTextsGoOutWithoutALinkAndTheWrapUpSaysTheLocationIsNotAvailable() throws Exception {
        SharingSetup.startEmergency();
        // No network fix within 6 s: the helper turns to GPS, which gives none within 45 s.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // The short real sleep lets work off the main looper post back before the looper is idled
        // again.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
        // One text per contact, so two, polled for up to 10000 ms.
        assertTrue(HostPhone.waitFor(() -> HostSmsManager.sent().size() >= 2, 10000));
        for (HostSmsManager.Sent sent : HostSmsManager.sent()) {
            assertEquals("[Emergency SOS] I need help.", sent.text);
        }

        // Runs the job directly with null parameters to trigger the wrap-up messages.
        Robolectric.buildService(StopSOSHelperServiceJob.class).create().get().onStartJob(null);
        assertTrue(HostPhone.waitFor(() -> HostSmsManager.sent().size() >= 4, 10000));
        assertEquals("My last location is not available.", HostSmsManager.sent().get(2).text);
        // Messages 2 and 3 are the wrap-up, and the second of them goes to SharingSetup.SECOND.
        assertEquals(SharingSetup.SECOND, HostSmsManager.sent().get(3).destination);
    }
}
