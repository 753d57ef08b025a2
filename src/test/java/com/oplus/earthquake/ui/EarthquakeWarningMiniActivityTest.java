/*
 * Adds a second display, delivers a quake to a subscribed phone and checks that the warning is
 * started as EarthquakeWarningMiniActivity. The activity is built from the recorded intent and
 * launch options. The test checks it lands on a non-default display and shows the countdown title
 * and the epicenter.
 */
package com.oplus.earthquake.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.oplus.sos.host.EarthquakeTestEnvironment;
import com.oplus.sos.host.HostGeocoder;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostPushPlatform;
import com.oplus.sos.host.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplayManager;

import of.Ids;

@RunWith(RobolectricTestRunner.class)
@Config(application = EarthquakeTestEnvironment.class, shadows = HostGeocoder.class)
public class EarthquakeWarningMiniActivityTest {

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void onAPhoneWithASecondDisplayTheWarningOpensInTheSmallScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The qualifier string gives the added display a size of 360 by 640 dp.
        ShadowDisplayManager.addDisplay("w360dp-h640dp");
        HostPushPlatform.subscribedPhoneAt(30.66, 104.06, "Sichuan", "Chengdu", "Wuhou");

        HostPushPlatform.deliver(HostPushPlatform.quake(3001L, 6.5, 31.1, 104.06, System.currentTimeMillis()));
        assertTrue(HostPhone.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        // The for-result record is read because it keeps the launch options bundle along with the
        // intent.
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(EarthquakeWarningMiniActivity.class.getName(), started.intent.getComponent().getClassName());
        // Android shows it on the display the launch asked for.
        Activity mini = Robolectric.buildActivity(EarthquakeWarningMiniActivity.class, started.intent, started.options).setup().get();
        Screens.settle();
        // Display 0 is the default display, so any other id means the second display.
        assertTrue(mini.getDisplay().getDisplayId() != 0);
        String title = ((TextView) mini.findViewById(Ids.warningTitle)).getText().toString();
        // The countdown number depends on elapsed time, so only its form is checked.
        assertTrue(title, title.matches("Shaking arrives in \\d+ s"));
        assertEquals("Test county", ((TextView) mini.findViewById(Ids.epicenter)).getText().toString());
    }
}
