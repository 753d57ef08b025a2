/*
 * Calls the voice capability provider as a voice assistant would, through ContentResolver.call
 * with a method name and a command as the argument, and reads the answer from the returned
 * Bundle's apiproxy_biz keys. The first test covers the power-button SOS switch: the reply before
 * the SOS license is saved, turning it off and on and repeating each, refusal in emergency mode,
 * and unknown commands and methods. The second covers page jumps: each command answers with its
 * text and starts the named activity, the Google Play jump depends on the country and an installed
 * Play Store package, and the urgent-help card reports the switch.
 */
package com.oplus.sos.voicecapability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.oplus.sos.eldetor.EldeTorDisplayActivity;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.ui.AutoCallSettingActivity;
import com.oplus.sos.ui.SOSEmergencyCallSettingActivity;
import com.oplus.sos.ui.SOSHelperSettingActivity;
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
    /**
     * resolver.call finds the provider by this authority, so it must match the provider's
     * registration.
     */
    private static final Uri CAPABILITIES = Uri.parse("content://com.oplus.sos.voicecapability.PublicCapabilityContentProvider");

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    /**
     * The command goes in as the call's argument, with no extras.
     */
    private static Bundle say(ContentResolver resolver, String method, String command) {
        return resolver.call(CAPABILITIES, method, command, null);
    }

    @Test
    public void voiceSwitchTurnsEmergencyHelpOffAndOn() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();

        // Before the SOS statement is agreed the switch stays as it is and the assistant opens Emergency SOS.
        Bundle notAgreed = say(resolver, "sos_monitor_switch", "set_emergency_help_switch_off");
        // Code 103 comes with a spoken reply and an opened settings screen, and the switch keeps
        // its value.
        assertEquals(103, notAgreed.getInt("apiproxy_biz_code"));
        assertEquals("Agree to the Emergency SOS statement first. Opening Emergency SOS.", notAgreed.getString("apiproxy_biz_tts"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AutoCallSettingActivity.class.getName(), opened.getComponent().getClassName());
        // The switch is on by default, so the refused off command leaves it on.
        assertTrue(SosSettingsUtils.isUsePowerBtnSwitchOn());

        // With the license saved, the same off command now changes the switch.
        SOSCommonUtil.saveSOSLicense(app, true);
        Bundle off = say(resolver, "sos_monitor_switch", "set_emergency_help_switch_off");
        assertEquals("SOS with the power button is off.", off.getString("apiproxy_biz_text"));
        // Switch replies give the status as the string "0" or "1".
        assertEquals("0", off.getString("apiproxy_biz_switch_status"));
        assertFalse(SosSettingsUtils.isUsePowerBtnSwitchOn());
        // Repeating a command still answers, with an "already" reply and no change.
        assertEquals("SOS with the power button is already off.",
                say(resolver, "sos_monitor_switch", "set_emergency_help_switch_off").getString("apiproxy_biz_tts"));

        Bundle on = say(resolver, "sos_monitor_switch", "set_emergency_help_switch_on");
        assertEquals(0, on.getInt("apiproxy_biz_code"));
        assertEquals("SOS with the power button is on.", on.getString("apiproxy_biz_tts"));
        assertEquals("1", on.getString("apiproxy_biz_switch_status"));
        // The on reply also names the command that turns the switch back off.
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
        // A command the method does not know gets code 101, while an unknown method gets no Bundle
        // at all.
        assertEquals(101, say(resolver, "sos_monitor_switch", "set_emergency_help_switch_toggle").getInt("apiproxy_biz_code"));
        assertNull(say(resolver, "sos_unknown_method", null));
    }

    /**
     * Takes the next started intent off the queue; null means the last call opened nothing.
     */
    private static String opened(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void voicePageJumpsOpenThePagesTheyName() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // The license is saved first so that the jumps below are answered and not refused.
        SOSCommonUtil.saveSOSLicense(app, true);

        Bundle share = say(resolver, "soshelper_feature_jump", "location_share_query");
        assertEquals(0, share.getInt("apiproxy_biz_code"));
        assertEquals("Opening emergency messages and location.", share.getString("apiproxy_biz_tts"));
        assertEquals(SOSEmergencyCallSettingActivity.class.getName(), opened(app));
        assertEquals("Opening your medical information.",
                say(resolver, "soshelper_feature_jump", "first_aid_information").getString("apiproxy_biz_text"));
        assertEquals(EldeTorDisplayActivity.class.getName(), opened(app));
        assertEquals("Opening the emergency call settings.",
                say(resolver, "soshelper_feature_jump", "first_aid_ask").getString("apiproxy_biz_tts"));
        assertEquals(AutoCallSettingActivity.class.getName(), opened(app));

        // In China (no satellite function) and without the Play Store the Google Play page is not opened.
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Both the network and the SIM country are set to "cn", the case the test's comment
        // describes as having no satellite function.
        shadowOf(telephony).setNetworkCountryIso("cn");
        shadowOf(telephony).setSimCountryIso("cn");
        Bundle noPlay = say(resolver, "soshelper_feature_jump", "google_play_query");
        assertEquals("Google Play isn't available with Emergency SOS on this phone.", noPlay.getString("apiproxy_biz_tts"));
        // Without the store package the command starts nothing.
        assertNull(opened(app));
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.applicationInfo = new ApplicationInfo();
        playStore.applicationInfo.packageName = playStore.packageName;
        // Installing the store package is the only change, and the same command then succeeds with
        // code 0.
        shadowOf(app.getPackageManager()).installPackage(playStore);
        assertEquals(0, say(resolver, "soshelper_feature_jump", "google_play_query").getInt("apiproxy_biz_code"));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SOSHelperSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The main settings screen opens, with the extra naming the Google Play preference.
        assertEquals("pref_key_google_play_function", settings.getStringExtra(":settings:fragment_args_key"));

        // The urgent-help card shows the power-button switch as it is.
        Bundle card = say(resolver, "soshelper_feature_jump", "query_urgent_help");
        // The card reports the switch as an int, unlike the string status in switch replies.
        assertEquals(1, card.getInt("apiproxy_biz_ui_card_type"));
        assertEquals(SosSettingsUtils.isUsePowerBtnSwitchOn() ? 1 : 0, card.getInt("apiproxy_biz_switch_status"));
        // The jump data is a string that must contain the auto-call settings class name.
        assertTrue(card.getString("apiproxy_biz_jump_data").contains(AutoCallSettingActivity.class.getName()));
        assertEquals(101, say(resolver, "soshelper_feature_jump", "unknown_page").getInt("apiproxy_biz_code"));
    }
}
