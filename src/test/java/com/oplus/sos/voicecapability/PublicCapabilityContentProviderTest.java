package com.oplus.sos.voicecapability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.ui.AutoCallSettingActivity;
import com.oplus.sos.utils.SOSCommonUtil;
import com.oplus.sos.utils.SosSettingsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The voice assistant's calls to the app's public capabilities, through the capability provider. */
@RunWith(RobolectricTestRunner.class)
public class PublicCapabilityContentProviderTest {
    private static final Uri CAPABILITIES = Uri.parse("content://com.oplus.sos.voicecapability.PublicCapabilityContentProvider");

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    private static Bundle say(ContentResolver resolver, String method, String command) {
        return resolver.call(CAPABILITIES, method, command, null);
    }

    @Test
    public void voiceSwitchTurnsEmergencyHelpOffAndOn() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();

        // Before the SOS statement is agreed the switch stays as it is and the assistant opens Emergency SOS.
        Bundle notAgreed = say(resolver, "sos_monitor_switch", "set_emergency_help_switch_off");
        assertEquals(103, notAgreed.getInt("apiproxy_biz_code"));
        assertEquals("Agree to the Emergency SOS statement first. Opening Emergency SOS.", notAgreed.getString("apiproxy_biz_tts"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AutoCallSettingActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(SosSettingsUtils.isUsePowerBtnSwitchOn());

        SOSCommonUtil.saveSOSLicense(app, true);
        Bundle off = say(resolver, "sos_monitor_switch", "set_emergency_help_switch_off");
        assertEquals("SOS with the power button is off.", off.getString("apiproxy_biz_text"));
        assertEquals("0", off.getString("apiproxy_biz_switch_status"));
        assertFalse(SosSettingsUtils.isUsePowerBtnSwitchOn());
        assertEquals("SOS with the power button is already off.",
                say(resolver, "sos_monitor_switch", "set_emergency_help_switch_off").getString("apiproxy_biz_tts"));

        Bundle on = say(resolver, "sos_monitor_switch", "set_emergency_help_switch_on");
        assertEquals(0, on.getInt("apiproxy_biz_code"));
        assertEquals("SOS with the power button is on.", on.getString("apiproxy_biz_tts"));
        assertEquals("1", on.getString("apiproxy_biz_switch_status"));
        assertEquals("set_quickly_enter_urgent_help_request_off", on.getString("apiproxy_biz_switch_close_api"));
        assertTrue(SosSettingsUtils.isUsePowerBtnSwitchOn());
        assertEquals("SOS with the power button is already on.",
                say(resolver, "sos_monitor_switch", "set_emergency_help_switch_on").getString("apiproxy_biz_tts"));

        // While the location is shared in an emergency the switch is refused; unknown commands and methods get no action.
        SosSettingsUtils.setEmergencyMode(app, true);
        Bundle refused = say(resolver, "sos_monitor_switch", "set_emergency_help_switch_off");
        assertEquals(103, refused.getInt("apiproxy_biz_code"));
        assertEquals("SOS with the power button can't be changed while your location is being shared in an emergency.",
                refused.getString("apiproxy_biz_tts"));
        assertTrue(SosSettingsUtils.isUsePowerBtnSwitchOn());
        assertEquals(101, say(resolver, "sos_monitor_switch", "set_emergency_help_switch_toggle").getInt("apiproxy_biz_code"));
        assertNull(say(resolver, "sos_unknown_method", null));
    }
}
