/*
 * Checks the consulate protection screen for a phone on a foreign network. After the numbers are
 * loaded from the shipped config, the screen lists the global hotline and the local embassy number
 * for the network country. Either number can be dialled through a dial intent, and the embassy
 * number can be copied to the clipboard. Where an embassy has several numbers they appear as a
 * list, and at home the embassy row is dropped. The network country set on the shadow
 * TelephonyManager decides which numbers appear, and after each change of country the screen is
 * opened again.
 */
package com.oplus.sos.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.sos.R;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.config.ConsulateProtectionNumberConfigParser;
import app.sos.emergency.ConfigFileProvider;

@RunWith(RobolectricTestRunner.class)
public class ConsulateProtectionActivityTest {
    /**
     * Robolectric's application, used for the telephony and clipboard services.
     */
    private Application app;

    @Before
    public void setUp() {
        HostKeyStore.install();
        app = RuntimeEnvironment.getApplication();
    }

    private static PreferenceFragmentCompat open() {
        Activity activity = Screens.open(new Intent("oplus.intent.action.CONSULATE_PROTECTION"));
        // Each call starts a fresh activity and returns the preference fragment at
        // R.id.consulate_protection_fragment.
        return (PreferenceFragmentCompat) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.consulate_protection_fragment);
    }

    @Test
    public void abroadTheHotlineAndTheEmbassyNumberAreCalledAndCopied() {
        // The phone is on a network in the United Kingdom.
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // The test sets a GSM phone type together with the network country.
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setNetworkCountryIso("gb");
        // What the start-up initializer does first: the consulate numbers from the shipped config.
        ConsulateProtectionNumberConfigParser.initConsulateProtectionNumberConfig(app, new ConfigFileProvider());

        // The screen opens only after the config has been parsed, so the numbers below come from
        // it.
        PreferenceFragmentCompat fragment = open();
        Activity activity = fragment.requireActivity();
        assertEquals("Consulate protection", activity.getTitle().toString());
        // The category title comes first, then the hotline row, then the embassy row.
        assertEquals(Arrays.asList("Consular protection numbers", "Global consular protection hotline", "Local embassy numbers"),
                Screens.titles(fragment.getPreferenceScreen()));
        // Each summary holds the full number that the dial intent later carries.
        assertEquals("+861012308", fragment.findPreference("pref_key_consular_protection_global_hotline").getSummary().toString());
        assertEquals("+442076368845", fragment.findPreference("pref_key_consular_protection_number_of_the_local_embassy").getSummary().toString());

        Screens.tap(fragment.findPreference("pref_key_consular_protection_global_hotline"));
        Screens.tap(Screens.dialog(), "Call");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+861012308", dial.getDataString());

        Screens.tap(fragment.findPreference("pref_key_consular_protection_number_of_the_local_embassy"));
        Screens.tap(Screens.dialog(), "Call");
        assertEquals("tel:+442076368845", shadowOf(activity).getNextStartedActivity().getDataString());
        Screens.tap(fragment.findPreference("pref_key_consular_protection_number_of_the_local_embassy"));
        // Copy puts the bare number on the clipboard and confirms with a "Copied" toast.
        Screens.tap(Screens.dialog(), "Copy");
        assertEquals("+442076368845", app.getSystemService(ClipboardManager.class).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        // Where the embassy has several numbers, they are listed and the one tapped is dialled.
        shadowOf(telephony).setNetworkCountryIso("jp");
        // The screen is opened again because the country is read when the screen is built.
        fragment = open();
        // With two numbers the summary gives their count instead of a number, and the tap offers a
        // list.
        assertEquals("2 numbers", fragment.findPreference("pref_key_consular_protection_number_of_the_local_embassy").getSummary().toString());
        Screens.tap(fragment.findPreference("pref_key_consular_protection_number_of_the_local_embassy"));
        Screens.tap(Screens.dialog(), "+81334033065");
        assertEquals("tel:+81334033065", shadowOf(fragment.requireActivity()).getNextStartedActivity().getDataString());

        // At home (China) there is no embassy to call: only the hotline is listed.
        shadowOf(telephony).setNetworkCountryIso("cn");
        // With "cn" as the country only two titles remain, so no embassy row is built.
        assertEquals(Arrays.asList("Consular protection numbers", "Global consular protection hotline"),
                Screens.titles(open().getPreferenceScreen()));
    }
}
