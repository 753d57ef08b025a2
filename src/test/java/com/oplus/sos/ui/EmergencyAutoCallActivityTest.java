/*
 * Follows a power-button SOS press through the launch activity and the detail activity to the
 * auto-call countdown. It checks that the countdown starts from the saved five seconds and calls
 * the default number at zero. It also checks that cancelling calls nobody and that the lock-screen
 * start never reaches the countdown. Each activity is built by hand from the intent the previous
 * one started, because Robolectric records started activities instead of launching them. The
 * settings are saved once, and all three presses share them and the shadow TelecomManager, whose
 * list of outgoing calls grows over the test.
 */
package com.oplus.sos.ui;

import static com.oplus.sos.host.HostPhone.texts;
import static com.oplus.sos.host.HostPhone.waitForBackgroundWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.widget.TextView;

import app.autocall.AutoCallSettingRepository;

import com.oplus.sos.R;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.model.DefaultEmergencyNum;
import com.oplus.sos.utils.MyContactPrefs;
import com.oplus.sos.utils.SosSettingsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EmergencyAutoCallActivityTest {

    @Before
    public void setUp() {
        // Each test starts by installing the host key store.
        HostKeyStore.install();
    }

    /** The power button's SOS press, through the trigger and the detail screen, to the countdown. */
    private static ActivityController<EmergencyAutoCallActivity> pressPowerButtonSos(Application app) {
        // The package is set so the trigger intent is aimed at this app.
        Intent trigger = new Intent("oplus.intent.action.LAUNCH_SOS_HELPER").setPackage(app.getPackageName());
        trigger.putExtra("start_type", "from_power_button");
        Robolectric.buildActivity(LaunchEmergencyCallActivity.class, trigger).setup();
        Intent detail = shadowOf(app).getNextStartedActivity();
        // The launch activity must hand over to the detail screen first.
        assertEquals(EmergencyCallDetailActivity.class.getName(), detail.getComponent().getClassName());
        Robolectric.buildActivity(EmergencyCallDetailActivity.class, detail).setup();
        Intent countdown = shadowOf(app).getNextStartedActivity();
        assertEquals(EmergencyAutoCallActivity.class.getName(), countdown.getComponent().getClassName());
        // The start type travels through both screens; the countdown screen receives it unchanged.
        assertEquals("from_power_button", countdown.getStringExtra("start_type"));
        ActivityController<EmergencyAutoCallActivity> controller = Robolectric.buildActivity(EmergencyAutoCallActivity.class, countdown).setup();
        // The contact name fills in asynchronously, so the helper waits up to 50 rounds for any
        // text to appear.
        for (int i = 0; i < 50 && texts(controller.get().findViewById(R.id.contact_name)).isEmpty(); i++) {
            waitForBackgroundWork();
        }
        return controller;
    }

    @Test
    public void theAutoCallCountsDownFromTheSettingAndCallsTheContactUnlessCancelled() {
        Application app = HostPhone.phoneIn("cn", "android.permission.CALL_PHONE");
        MyContactPrefs prefs = new MyContactPrefs(app);
        // Two contacts are saved, and the first one becomes the default number below.
        prefs.addContact(prefs.getContact("13800138000"));
        prefs.addContact(prefs.getContact("13900139000"));
        SosSettingsUtils.setUsePowerBtnSwitch(true);
        AutoCallSettingRepository autoCall = AutoCallSettingRepository.getInstance();
        autoCall.updateDefaultEmergencyNumSync(new DefaultEmergencyNum("13800138000", 1));
        // A five-second countdown; the check at 2 seconds expects 5 - 2 = 3.
        autoCall.updateCountDownSync(5);
        autoCall.updateAutoCallSync(true);
        ShadowTelecomManager telecom = shadowOf(app.getSystemService(TelecomManager.class));

        EmergencyAutoCallActivity screen = pressPowerButtonSos(app).get();
        TextView countdown = screen.findViewById(R.id.countdown_text);
        // The countdown shows the full value at once, before any time has passed.
        assertEquals("5", countdown.getText().toString());
        assertEquals("13800138000", texts(screen.findViewById(R.id.contact_name)).get(0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("3", countdown.getText().toString());
        // Nothing may be dialled while the countdown is still running.
        assertTrue(telecom.getAllOutgoingCalls().isEmpty());
        // Three more seconds bring the total to five. The call is then made away from the main
        // thread, so the loop waits up to 100 rounds for it.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        for (int i = 0; i < 100 && telecom.getAllOutgoingCalls().isEmpty(); i++) {
            waitForBackgroundWork();
        }
        // getOnlyOutgoingCall also fails if more than one call was made.
        assertEquals("tel:13800138000", telecom.getOnlyOutgoingCall().address.toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One second after the call the screen is finishing.
        assertTrue(screen.isFinishing());

        // A second SOS press, cancelled during the countdown, calls nobody.
        ActivityController<EmergencyAutoCallActivity> again = pressPowerButtonSos(app);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        again.get().findViewById(R.id.cancel_button).performClick();
        assertTrue(again.get().isFinishing());
        // As Android does with a finished screen.
        again.pause().stop().destroy();
        // Ten seconds is well past the five-second countdown, so the single call from the first
        // press is the only one.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        waitForBackgroundWork();
        assertEquals(1, telecom.getAllOutgoingCalls().size());

        // From the lock screen the detail page opens without the countdown.
        Intent lockScreen = new Intent("oplus.intent.action.LAUNCH_SOS_HELPER").setPackage(app.getPackageName());
        // The same trigger is sent, this time with the lock-screen start type.
        lockScreen.putExtra("start_type", "from_key_guard");
        Robolectric.buildActivity(LaunchEmergencyCallActivity.class, lockScreen).setup();
        Robolectric.buildActivity(EmergencyCallDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Reads started intents until getNextStartedActivity returns null, checking each one in
        // turn.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            assertNotEquals(EmergencyAutoCallActivity.class.getName(), String.valueOf(next.getComponent()));
        }
    }
}
