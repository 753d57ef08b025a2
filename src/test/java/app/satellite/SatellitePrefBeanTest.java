/*
 * Checks that, out of cellular coverage, the emergency call detail screen shows a satellite tip
 * card whose tap opens the satellite call settings. The test brings the phone up in the "cn"
 * region under HostSatellitePhone, reports no coverage at a fixed position and launches the SOS
 * helper as if from the lock screen. It builds the detail screen from the intent that launch
 * started, waits up to five seconds for the tip, checks its two texts and follows the click to the
 * settings intent.
 */
package app.satellite;

import static com.oplus.sos.host.HostPhone.texts;
import static com.oplus.sos.host.HostPhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.oplus.sos.R;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostSatellitePhone;
import com.oplus.sos.host.HostStart;
import com.oplus.sos.ui.EmergencyCallDetailActivity;
import com.oplus.sos.ui.LaunchEmergencyCallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostSatellitePhone.class)
public class SatellitePrefBeanTest {

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void outOfCoverageTheEmergencyScreenShowsTheSatelliteTipWhichOpensTheSatelliteSettings() {
        Application app = HostPhone.phoneIn("cn");
        HostStart.finish();
        // Coverage is lost at a fixed latitude and longitude; settle then lets the phone act on it
        // before the launch.
        HostSatellitePhone.outOfCoverage(39.9087, 116.3975);
        HostPhone.settle();

        Intent trigger = new Intent("oplus.intent.action.LAUNCH_SOS_HELPER").setPackage(app.getPackageName());
        // The start type marks the launch as coming from the lock screen.
        trigger.putExtra("start_type", "from_key_guard");
        Robolectric.buildActivity(LaunchEmergencyCallActivity.class, trigger).setup();
        // The detail screen is built from the intent the launch activity started, so any extras
        // that activity set carry over.
        Intent detail = shadowOf(app).getNextStartedActivity();
        EmergencyCallDetailActivity screen = Robolectric.buildActivity(EmergencyCallDetailActivity.class, detail).setup().get();
        ViewGroup tip = screen.findViewById(R.id.satellite_tip_container);
        // The tip is shown asynchronously, so visibility is polled rather than read once.
        assertTrue("satellite tip shown", waitFor(() -> tip.getVisibility() == View.VISIBLE, 5000));
        assertEquals(Arrays.asList("Satellite emergency calls and messages",
                "No mobile network? Call and text for help by satellite"), texts(tip));

        ((View) tip.findViewById(R.id.card_title).getParent().getParent()).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertNotNull("satellite settings opened", settings);
        assertEquals("oplus.intent.action.SATELLITE_CALL_SETTINGS", settings.getAction());
        // The extra marks the settings screen as opened from the main list guide.
        assertTrue(settings.getBooleanExtra(":oplus_from_main_list_guide", false));
    }
}
