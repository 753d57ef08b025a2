/*
 * Checks the app's first start against a fresh or absent device data directory. The first test
 * plants contacts in two old pref forms plus the licence flag, then installs the host key store;
 * the checks follow with no other call, so the start-up work must be done by then. The two number
 * configs must then match the assets byte for byte, both as working and as backup copies. The
 * plain contact entries must give way to one encrypted blob that still yields both contacts in
 * order, and a daily report time must be stored. The second test removes the directory and expects
 * the configs to be read from the assets.
 */
package app.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import app.autocall.ContactEntry;
import app.config.EmergencyNumberConfigParser;

import com.oplus.sos.host.HostDeviceStorage;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.utils.MyContactPrefs;
import com.oplus.sos.utils.SosPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationInitTest {
    /**
     * Config file names, looked up both in the assets and in HostDeviceStorage.APP_DIR.
     */
    private static final String EMERGENCY = "comm_sos_emergency_number_config.xml";
    private static final String CONSULATE = "comm_sos_consulate_protection_number_config.xml";

    @After
    public void tearDown() {
        // Removing the directory after each test keeps copies made by one test from breaking the
        // other test's check that no copy exists.
        HostDeviceStorage.remove();
    }

    @Test
    public void theFirstStartCopiesTheConfigsMigratesOldPrefsAndReportsTheSwitches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostDeviceStorage.create();
        // An earlier version of the app left its contact in the old form (one plain entry per
        // number), a later one its plain list with the count beside it, and the user had agreed
        // to the licence.
        SharedPreferences old = app.getSharedPreferences("my_emergency_contact_list", Context.MODE_PRIVATE);
        // The oldest form keys the entry by the number itself and holds the name followed by
        // ",sos, ".
        old.edit().putString("13800138000", "Mum,sos, ").commit();
        // The later form holds a JSON list under "contacts" and its length under "contacts_count";
        // the count of 1 matches the single element.
        old.edit().putString("contacts", "[{\"number\":\"13900139000\",\"contactData\":\"Dad,sos, \",\"addedTime\":1000}]")
                .putInt("contacts_count", 1).commit();
        Settings.Global.putInt(app.getContentResolver(), "oplus_comm_soshelper_license", 1);

        HostKeyStore.install();

        for (String config : new String[] {EMERGENCY, CONSULATE}) {
            byte[] asset;
            try (InputStream in = app.getAssets().open(config)) {
                asset = in.readAllBytes();
            }
            // For each config, the working copy and the backup copy (".xml" replaced by
            // "_backup.xml", e.g. comm_sos_emergency_number_config_backup.xml) must both equal the
            // asset.
            assertArrayEquals(asset, Files.readAllBytes(new File(HostDeviceStorage.APP_DIR, config).toPath()));
            assertArrayEquals(asset, Files.readAllBytes(new File(HostDeviceStorage.APP_DIR,
                    config.replace(".xml", "_backup.xml")).toPath()));
        }
        // The parsed CN entry must list these four numbers in this order.
        assertArrayEquals(new String[] {"110", "120", "119", "122"},
                EmergencyNumberConfigParser.getEmergencyItems().get("CN").getNumbers());

        assertTrue(SosPrefs.INSTANCE.getBoolean("is_data_encrypted", false));
        assertFalse("the plain entry is gone", old.contains("13800138000"));
        assertFalse("the plain list is gone", old.contains("contacts"));
        // The migrated list now sits under encrypt_key_contacts, and the stored text no longer
        // shows the number in plain form.
        assertTrue(old.contains("encrypt_key_contacts"));
        assertFalse(old.getString("encrypt_key_contacts", "").contains("13800138000"));
        List<ContactEntry> contacts = new MyContactPrefs(app).getEmergencyContacts();
        // One contact from each old form, with the entry of the oldest form first.
        assertEquals(2, contacts.size());
        assertEquals("13800138000", contacts.get(0).getNumber2());
        assertEquals("Mum", contacts.get(0).getName());
        assertEquals("the listed contact, not the list's key", "13900139000", contacts.get(1).getNumber2());
        assertEquals("Dad", contacts.get(1).getName());

        // A stored report time above zero is the only sign the test uses that the report ran.
        assertTrue("the daily switch report went out", SosPrefs.INSTANCE.getLong("last_daily_report_time", 0L) > 0);
    }

    @Test
    public void withoutTheDataDirectoryTheConfigsAreReadFromTheAssets() {
        HostDeviceStorage.remove();
        HostKeyStore.install();

        // No copy is made without the directory, yet the US entry still parses, so the parser
        // reads the assets.
        assertFalse(new File(HostDeviceStorage.APP_DIR, EMERGENCY).exists());
        assertArrayEquals(new String[] {"911"}, EmergencyNumberConfigParser.getEmergencyItems().get("US").getNumbers());
        assertTrue(SosPrefs.INSTANCE.getBoolean("is_data_encrypted", false));
    }
}
