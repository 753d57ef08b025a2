/*
 * Seeds the preferences, contact rows and secure setting of the earlier emergency app. It then
 * reads them back through this app's medical card, EmergencyCallSettings and SOSUtils, and checks
 * they carry over. Last, it checks that a value later saved through EmergencyCallSettings wins
 * over the carried-over one.
 */
package com.oplus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.oplus.sos.eldetor.data.EldeTorBean;
import com.oplus.sos.eldetor.uitl.EldeTorPrefs;
import com.oplus.sos.host.HostContacts;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.utils.EmergencyCallSettings;
import com.oplus.sos.utils.SOSUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.location.SosContact;

@RunWith(RobolectricTestRunner.class)
public class OnePlusDataWashTest {

    @Test
    public void whatTheOldEmergencyAppKeptShowsUntilTheUserSavesNewValues() {
        Application app = RuntimeEnvironment.getApplication();
        // A OnePlus phone updated to this app: the old emergency app's medical info, its
        // emergency contacts (rows of the phone's contacts) and its share-location switch are in
        // its preferences, and the power-button gesture counter in the settings shows it was
        // never used.
        HostContacts.install();
        // Each add returns a contact row; the rows' string forms joined by "|" make up the stored
        // contact list.
        String ann = HostContacts.add("Ann", "13800138000").toString();
        String bob = HostContacts.add("Bob", "13900139000").toString();
        // commit() writes synchronously, so the values are stored before any reader below runs.
        app.getSharedPreferences("com.android.emergency_preferences", Context.MODE_PRIVATE).edit()
                .putString("emergency_contacts", ann + "|" + bob)
                .putString("name", "Ann")
                .putString("blood_type", "0+")
                .putString("allergies", "Penicillin")
                .putBoolean("op_auto_share_location", true)
                .commit();
        Settings.Secure.putInt(app.getContentResolver(), "oneplus_emergency_tap_power_gesture_times", 0);
        HostKeyStore.install();

        EldeTorBean card = new EldeTorPrefs(app).getEldeTor();
        assertEquals("Ann", card.getName());
        assertEquals("O+", card.getBloodType());
        assertEquals("Penicillin", card.getAllergies());
        // Medication was never seeded, so the card returns an empty string, not null.
        assertEquals("", card.getMedication());
        EmergencyCallSettings settings = EmergencyCallSettings.getInstance();
        // The default passed is false, so true can only come from the seeded share-location
        // switch.
        assertTrue(settings.getSetting("pref_key_sos_send_message", false));
        assertFalse("the gesture was never used, so the power-button switch starts off",
                settings.getSetting("pref_key_sos_use_power_btn", true));
        List<String> contacts = new ArrayList<>();
        for (SosContact contact : SOSUtils.getMyEmergencyContacts()) {
            contacts.add(contact.getName() + " " + contact.getNumber());
        }
        // Sorted because the order of the returned contacts is not part of what is checked.
        Collections.sort(contacts);
        assertEquals(Arrays.asList("Ann 13800138000", "Bob 13900139000"), contacts);

        // Values the user saves in this app take over.
        settings.setSetting("pref_key_sos_send_message", false);
        assertFalse(settings.getSetting("pref_key_sos_send_message", true));
    }
}
