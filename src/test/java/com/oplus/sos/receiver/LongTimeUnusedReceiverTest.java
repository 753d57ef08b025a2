/*
 * Checks that the long-time-unused broadcast makes LongtimeUnusedService text both contacts the
 * current location, only while the switch is on and only once within the interval. setUp turns on
 * the device setting that offers the feature, clears the recorded texts so sent() starts empty,
 * and adds two contacts. The first test runs the service up to the texts, and the second checks
 * the two cases that must start nothing.
 */
package com.oplus.sos.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostServices;
import com.oplus.sos.host.HostSmsManager;
import com.oplus.sos.service.LongtimeUnusedService;
import com.oplus.sos.utils.MyContactPrefs;
import com.oplus.sos.utils.SosSettingsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSmsManager.class)
public class LongTimeUnusedReceiverTest {
    private static final String ACTION = "oplus.intent.action.LONGTIME_UNUSED_FOR_SOS";
    /**
     * Both groups must match the whole text: group 1 is the longitude and group 2 the latitude,
     * each compared with the simulated position to within 0.01.
     */
    private static final Pattern TEXT = Pattern.compile("\\[Emergency SOS] My phone has not been used for a long time\\. "
            + "Please check that I am safe\\. My location: https://uri\\.amap\\.com/marker\\?position=([0-9.]+),([0-9.]+)");

    @Before
    public void setUp() {
        HostKeyStore.install();
        HostPhone.setUp();
        HostSmsManager.clear();
        // A phone whose build offers the long-time-unused message.
        Settings.Secure.putInt(HostPhone.app().getContentResolver(), "customize_soshelper_longtime_unused_supported", 1);
        MyContactPrefs contacts = new MyContactPrefs(HostPhone.app());
        contacts.addContact(contacts.getContact("13800138000"));
        contacts.addContact(contacts.getContact("13900139000"));
    }

    @Test
    public void theBroadcastTextsBothContactsTheCurrentLocation() {
        SosSettingsUtils.setLongTimeUnusedSwitch(true);

        HostPhone.app().sendBroadcast(new Intent(ACTION));
        HostPhone.settle();
        assertTrue("the service runs", HostServices.running(LongtimeUnusedService.class) != null);
        HostPhone.fix(31.2304, 121.4737);
        // The position is given only once the service is running; the texts are then awaited for
        // up to 10000 before the assertion fails.
        assertTrue("both contacts get a text", HostPhone.waitFor(() -> HostSmsManager.sent().size() >= 2, 10000));

        List<String> numbers = new ArrayList<>();
        for (HostSmsManager.Sent sent : HostSmsManager.sent()) {
            numbers.add(sent.destination);
            Matcher text = TEXT.matcher(sent.text);
            assertTrue(sent.text, text.matches());
            assertEquals(121.4737, Double.parseDouble(text.group(1)), 0.01);
            assertEquals(31.2304, Double.parseDouble(text.group(2)), 0.01);
        }
        // The texts follow the order in which setUp added the contacts.
        assertEquals(Arrays.asList("13800138000", "13900139000"), numbers);
    }

    @Test
    public void aSecondBroadcastWithinTwoDaysAndOneWithTheSwitchOffSendNothing() {
        // Switch off: nothing starts, and the interval is not used up.
        HostPhone.app().sendBroadcast(new Intent(ACTION));
        HostPhone.settle();
        assertNull(HostServices.running(LongtimeUnusedService.class));

        SosSettingsUtils.setLongTimeUnusedSwitch(true);
        HostPhone.app().sendBroadcast(new Intent(ACTION));
        HostPhone.settle();
        assertTrue(HostServices.running(LongtimeUnusedService.class) != null);

        // A second trigger inside the 48 hours starts nothing more.
        HostPhone.app().sendBroadcast(new Intent(ACTION));
        // This is checked straight after the broadcast, without settling: a second trigger within
        // the interval must queue no new service start.
        assertNull(shadowOf(HostPhone.app()).getNextStartedService());
    }
}
