/*
 * Checks a phone in China with no satellite radio. The app must stay in the normal work mode, and
 * the emergency call detail screen opened by the keyguard trigger must hide its satellite tip.
 * Settings search must list the alert and long-unused keys as disabled. After the phone moves to
 * "de" and the secure support flag is set, the same three keys must be listed as enabled.
 */
package satellite;

import static com.oplus.sos.host.HostPhone.waitForBackgroundWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.oplus.sos.R;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostStart;
import com.oplus.sos.search.provider.SettingSearchIndexablesProviderTest;
import com.oplus.sos.ui.EmergencyCallDetailActivity;
import com.oplus.sos.ui.LaunchEmergencyCallActivity;
import com.oplus.sos.workmode.DefaultWorkStrategy;
import com.oplus.sos.workmode.WorkModeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SatelliteFeatureSupportTest {
    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void withoutTheSatelliteRadioNothingOfItShowsAndSearchFollowsTheCountryAndTheSystem() {
        Application app = HostPhone.phoneIn("cn");
        HostStart.finish();
        // No satellite radio: the normal work mode, and no satellite tip on the emergency screen.
        assertEquals(1, WorkModeManager.INSTANCE.getMode2());
        assertTrue(WorkModeManager.INSTANCE.getWorkStrategy() instanceof DefaultWorkStrategy);
        // setPackage limits the trigger to this app. The start_type extra marks it as coming from
        // the keyguard.
        Intent trigger = new Intent("oplus.intent.action.LAUNCH_SOS_HELPER").setPackage(app.getPackageName());
        trigger.putExtra("start_type", "from_key_guard");
        // This activity is built only for the activity it starts. That intent is taken from the
        // shadow application and used to build the detail screen.
        Robolectric.buildActivity(LaunchEmergencyCallActivity.class, trigger).setup();
        EmergencyCallDetailActivity screen = Robolectric.buildActivity(EmergencyCallDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        View numbers = screen.findViewById(R.id.emergency_numbers_container);
        // The loop runs at most 100 rounds of background work and stops once a number view tagged
        // "110" appears. The tip check then runs on a filled screen, or after 100 rounds if the
        // tag never shows.
        for (int i = 0; i < 100 && numbers.findViewWithTag("110") == null; i++) {
            waitForBackgroundWork();
        }
        assertEquals(View.GONE, screen.findViewById(R.id.satellite_tip_container).getVisibility());

        // In China the wireless emergency alerts are not offered, nor the long-time-unused message
        // while the system does not support it.
        List<String> keys = SettingSearchIndexablesProviderTest.keys(app.getContentResolver());
        assertTrue(keys.contains("pref_key_wireless_emergency_alert;disable"));
        assertTrue(keys.contains("pref_key_emergency_alert_history;disable"));
        assertTrue(keys.contains("pref_key_longtime_no_used_auto_warning;disable"));

        // Abroad the alerts are, and the message once the system supports it.
        HostPhone.phoneIn("de");
        // The country change and this flag are applied together, so the test does not show which
        // one enables each key.
        Settings.Secure.putInt(app.getContentResolver(), "customize_soshelper_longtime_unused_supported", 1);
        keys = SettingSearchIndexablesProviderTest.keys(app.getContentResolver());
        assertTrue(keys.contains("pref_key_wireless_emergency_alert;enable"));
        assertTrue(keys.contains("pref_key_emergency_alert_history;enable"));
        assertTrue(keys.contains("pref_key_longtime_no_used_auto_warning;enable"));
    }
}
