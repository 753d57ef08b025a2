/*
 * Drives the SOS trigger intent through LaunchEmergencyCallActivity and follows the screen it
 * hands off to. A power-button press, or a trigger without start_type, must start nothing while
 * its switch is off and again during an off-hook call. The earthquake-button trigger must finish
 * the launcher and start EmergencyCallDetailActivity with start_type passed on. That screen fills
 * its lists in the background, so the test polls before comparing texts. A second display then
 * turns the same trigger into EmergencyCallDetailMiniActivity and moves the current display id to
 * it.
 */
package com.oplus.sos.ui;

import static com.oplus.sos.host.HostPhone.texts;
import static com.oplus.sos.host.HostPhone.waitForBackgroundWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.display.DisplayManager;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.oplus.sos.R;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.utils.MyContactPrefs;
import com.oplus.sos.utils.SosSettingsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchEmergencyCallActivityTest {

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void theSosTriggerOpensTheDetailScreenWithThisCountrysNumbersAndTheContacts() {
        // The call gets the country "cn" and the two phone permissions; the numbers expected below
        // are the ones shown for that country.
        Application app = HostPhone.phoneIn("cn", "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE");
        MyContactPrefs prefs = new MyContactPrefs(app);
        // Contacts are added in this order, and the contacts container must list them in the same
        // order.
        prefs.addContact(prefs.getContact("13800138000"));
        prefs.addContact(prefs.getContact("13900139000"));

        // The power button's SOS press opens nothing while its switch is off (a bare trigger counts as
        // the power button), and nothing during a call.
        SosSettingsUtils.setUsePowerBtnSwitch(false);
        Intent power = new Intent("oplus.intent.action.LAUNCH_SOS_HELPER").setPackage(app.getPackageName());
        power.putExtra("start_type", "from_power_button");
        // The launcher finishes even when it opens nothing, so isFinishing alone does not tell the
        // cases apart; the started-activity check does.
        assertTrue(Robolectric.buildActivity(LaunchEmergencyCallActivity.class, power).setup().get().isFinishing());
        Intent bare = new Intent("oplus.intent.action.LAUNCH_SOS_HELPER").setPackage(app.getPackageName());
        Robolectric.buildActivity(LaunchEmergencyCallActivity.class, bare).setup();
        // getNextStartedActivity takes intents off a queue, so a null here means neither the power
        // launch nor the bare launch started anything.
        assertNull(shadowOf(app).getNextStartedActivity());
        SosSettingsUtils.setUsePowerBtnSwitch(true);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10086");
        // The switch is on now, so only the off-hook call state keeps this launch from opening a
        // screen.
        Robolectric.buildActivity(LaunchEmergencyCallActivity.class, power).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Back to idle, otherwise the earthquake trigger below would be held back like the power
        // press.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "10086");

        // The earthquake warning's SOS button sends this, as the system does.
        Intent trigger = new Intent("oplus.intent.action.LAUNCH_SOS_HELPER").setPackage(app.getPackageName());
        trigger.putExtra("start_type", "from_earthquake_button");
        // Checks that the manifest routes this action, limited to the app's package, to the
        // launcher activity.
        ResolveInfo handler = app.getPackageManager().resolveActivity(trigger, 0);
        assertEquals(LaunchEmergencyCallActivity.class.getName(), handler.activityInfo.name);
        Activity launcher = Robolectric.buildActivity(LaunchEmergencyCallActivity.class, trigger).setup().get();
        assertTrue(launcher.isFinishing());

        // The earlier null checks leave the queue empty, so this is the intent started by this
        // launch.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(EmergencyCallDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("from_earthquake_button", detail.getStringExtra("start_type"));
        EmergencyCallDetailActivity screen = Robolectric.buildActivity(EmergencyCallDetailActivity.class, detail).setup().get();
        // Up to 100 rounds: five texts means the header plus four numbers, and the first-aid card
        // must show anything at all; the loop stops once both hold.
        for (int i = 0; i < 100 && (texts(screen.findViewById(R.id.emergency_numbers_container)).size() < 5
                || texts(screen.findViewById(R.id.first_aid_container)).isEmpty()); i++) {
            waitForBackgroundWork();
        }

        assertEquals(Arrays.asList("Emergency numbers", "Police 110", "Ambulance 120", "Fire 119", "Emergency number 122"),
                texts(screen.findViewById(R.id.emergency_numbers_container)));
        assertEquals(Arrays.asList("Emergency contacts", "13800138000", "13900139000"),
                texts(screen.findViewById(R.id.contacts_container)));
        List<String> firstAid = texts(screen.findViewById(R.id.first_aid_container));
        assertTrue(firstAid.toString(), firstAid.contains("Medical information"));
        // At home there is no consulate entry.
        assertEquals(Arrays.asList(), texts(screen.findViewById(R.id.embassy_container)));

        // On a phone with a second (cover) display the same trigger opens the compact page there.
        DisplayManager displays = app.getSystemService(DisplayManager.class);
        // The new display gets a 300 by 400 dp size and the default display's name; the returned
        // id is the one the app must end up using.
        int cover = ShadowDisplayManager.addDisplay("w300dp-h400dp", displays.getDisplay(Display.DEFAULT_DISPLAY).getName());
        // The same trigger intent as the first launch, so only the added display differs.
        Robolectric.buildActivity(LaunchEmergencyCallActivity.class, trigger).setup();
        Intent mini = shadowOf(app).getNextStartedActivity();
        assertEquals(EmergencyCallDetailMiniActivity.class.getName(), mini.getComponent().getClassName());
        EmergencyCallDetailMiniActivity compact = Robolectric.buildActivity(EmergencyCallDetailMiniActivity.class, mini).setup().get();
        for (int i = 0; i < 100 && texts(compact.findViewById(R.id.emergency_numbers_container)).size() < 5; i++) {
            waitForBackgroundWork();
        }
        assertEquals(Arrays.asList("Emergency numbers", "Police 110", "Ambulance 120", "Fire 119", "Emergency number 122"),
                texts(compact.findViewById(R.id.emergency_numbers_container)));
        // After the compact page opens, the app's current display must be the added one.
        assertEquals(cover, com.oplus.sos.utils.DisplayUtils.getCurrentDisplayId());
    }
}
