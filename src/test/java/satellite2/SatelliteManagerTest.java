/*
 * Checks emergency texts sent over the satellite while the phone is out of mobile coverage. A
 * licensed phone with two contacts and message sending on enters satellite work mode at a given
 * fix. It dials an emergency number, and no text may go out during the call. Once the modem's call
 * state returns to 0, the confirm screen opens, and each contact gets a text matching the
 * satellite pattern with that fix. Leaving satellite mode on the modem brings the app back to mode
 * 1 with DefaultWorkStrategy.
 */
package satellite2;

import static com.oplus.sos.host.HostPhone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.oplus.sos.R;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostSatellitePhone;
import com.oplus.sos.host.HostSmsManager;
import com.oplus.sos.host.HostStart;
import com.oplus.sos.ui.MessageSendConfirmActivity;
import com.oplus.sos.utils.EmergencyCallSettings;
import com.oplus.sos.utils.MyContactPrefs;
import com.oplus.sos.utils.SOSCommonUtil;
import com.oplus.sos.workmode.DefaultWorkStrategy;
import com.oplus.sos.workmode.WorkModeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostSatellitePhone.class, shadows = HostSmsManager.class)
public class SatelliteManagerTest {
    /**
     * These permissions are handed to HostPhone.phoneIn along with the country.
     */
    private static final String[] PERMISSIONS = {
            "android.permission.CALL_PHONE", "android.permission.SEND_SMS", "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.START_ACTIVITIES_FROM_BACKGROUND"};
    private static final Pattern SATELLITE_TEXT = Pattern.compile(
            "\\[Emergency SOS] \\(via satellite\\) I need help\\. +My location \\(via satellite\\) "
                    + "https://uri\\.amap\\.com/marker\\?position=([0-9.]+),([0-9.]+) \\(sent by satellite from 13700137000\\)");

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void outOfMobileCoverageTheMessagesAfterAnEmergencyCallGoOverTheSatellite() {
        Application app = HostPhone.phoneIn("cn", PERMISSIONS);
        SOSCommonUtil.saveSOSLicense(app, true);
        MyContactPrefs contacts = new MyContactPrefs(app);
        contacts.addContact(contacts.getContact("13800138000"));
        contacts.addContact(contacts.getContact("13900139000"));
        // This setting is turned on before HostStart.finish, so the app starts with message
        // sending already on.
        EmergencyCallSettings.getInstance().setSetting("pref_key_sos_send_message", true);
        HostStart.finish();
        // Clearing after start means anything sent during start does not count toward the texts
        // checked later.
        HostSmsManager.clear();

        // The phone leaves the mobile network; the modem turns satellite mode on, ready at its fix.
        HostSatellitePhone.outOfCoverage(39.9087, 116.3975);
        assertTrue("satellite work mode", waitFor(() -> WorkModeManager.INSTANCE.getMode2() == 2, 5000));

        // An emergency dial over the satellite: the alarm assistant (its location report to the
        // alarm platform) stays out of satellite mode; the call's state now comes from the modem.
        Intent dialing = new Intent("oplus.action.phone.EMERGERCY_DIALING");
        dialing.putExtra("subId", HostPhone.SUB_ID);
        dialing.putExtra("number", "110");
        dialing.putExtra("isFromUserAction", true);
        app.sendBroadcast(dialing);
        HostPhone.settle();
        // One second with no text shows that the dial alone sends nothing.
        assertFalse(waitFor(() -> !HostSmsManager.sent().isEmpty(), 1000));

        // The satellite call ends: the user is asked, sends now, and each contact gets the
        // satellite's position with the satellite marks.
        HostSatellitePhone.modem().setCallState(2);
        // The settle between the two call-state changes lets the app handle state 2 before it sees
        // 0.
        HostPhone.settle();
        HostSatellitePhone.modem().setCallState(0);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
        // next line still returns it.
        assertTrue("confirm screen", waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageSendConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        MessageSendConfirmActivity screen = Robolectric.buildActivity(MessageSendConfirmActivity.class, confirm).setup().get();
        // Per the test's steps, clicking this button sends the texts now.
        screen.findViewById(R.id.negative_button).performClick();
        // At least two texts are expected, one for each stored contact.
        assertTrue("texts to both contacts", waitFor(() -> HostSmsManager.sent().size() >= 2, 10000));
        for (HostSmsManager.Sent sent : HostSmsManager.sent()) {
            Matcher text = SATELLITE_TEXT.matcher(sent.text);
            assertTrue(sent.text, text.matches());
            assertEquals(116.3975, Double.parseDouble(text.group(1)), 0.01);
            assertEquals(39.9087, Double.parseDouble(text.group(2)), 0.01);
        }
        // The recipients are checked in the order the contacts were added.
        assertEquals("13800138000", HostSmsManager.sent().get(0).destination);
        assertEquals("13900139000", HostSmsManager.sent().get(1).destination);

        // Back in coverage the modem leaves satellite mode, and so does the app.
        HostSatellitePhone.modem().setModeState(false);
        assertTrue("normal work mode", waitFor(() -> WorkModeManager.INSTANCE.getMode2() == 1, 5000));
        assertEquals(DefaultWorkStrategy.class, WorkModeManager.INSTANCE.getWorkStrategy().getClass());
    }
}
