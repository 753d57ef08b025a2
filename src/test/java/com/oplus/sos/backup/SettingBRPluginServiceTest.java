/*
 * Backs the SOS settings up through HostBackupEngine into a temporary folder, resets the phone to
 * a new one, and restores them. The test sets a non-default value in every store the backup
 * covers: the power-button switch, SOS enable, the low-battery switch, two system contacts and a
 * first-aid card. A single engine on the same folder writes Setting/SOS/sos_setting_backup.xml and
 * later reads it back. The checks after newPhone prove the stores really were reset, so the checks
 * after restore can only pass through the restore.
 */
package com.oplus.sos.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import app.autocall.EmergencyNumberRepository;
import app.autocall.SosSettings;
import app.location.SosContact;

import com.heytap.backup.sdk.host.listener.ProgressHelper;
import com.oplus.sos.eldetor.data.EldeTorBean;
import com.oplus.sos.eldetor.uitl.EldeTorPrefs;
import com.oplus.sos.host.HostBackupEngine;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostLowBatteryDevice;
import com.oplus.sos.utils.EmergencyCallSettings;
import com.oplus.sos.utils.LowBatteryUtils;
import com.oplus.sos.utils.MyContactPrefs;
import com.oplus.sos.utils.SosSettingsUtils;

import firstaid.FirstAidRepository;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The system backup app backs the settings up through the plugin service and restores them on a new phone. */
@RunWith(RobolectricTestRunner.class)
public class SettingBRPluginServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    /**
     * Reads the contacts back from EmergencyNumberRepository as "number name" strings, so the
     * comparison does not depend on the order they are stored in.
     */
    private static List<String> savedContacts() {
        List<String> contacts = new ArrayList<>();
        for (SosContact contact : EmergencyNumberRepository.getInstance().toContactItems()) {
            contacts.add(contact.getNumber() + " " + contact.name);
        }
        // Passing null sorts in natural string order: "13800138000 Mum" comes before "13900139000
        // Dad".
        contacts.sort(null);
        return contacts;
    }

    @Test
    public void backupOfTheSwitchesContactsAndFirstAidCardIsRestoredOnANewPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostLowBatteryDevice.install(app);
        // The power-button switch is on by default; this user turned it off.
        SosSettingsUtils.setUsePowerBtnSwitch(false);
        // The switch set here through SosSettings is checked through
        // EmergencyCallSettings.isAlarmAssistanceOn after the reset and after the restore.
        SosSettings.Companion.getInstance().setSosEnabled(true);
        LowBatteryUtils.setLowBatterySettingsSwitch(app, true);
        MyContactPrefs contacts = new MyContactPrefs(app);
        contacts.saveSystemContact(new SosContact("13800138000", "Mum"));
        contacts.saveSystemContact(new SosContact("13900139000", "Dad"));
        EldeTorBean card = new EldeTorBean();
        card.setName("Li Lei");
        card.setBloodType("A");
        card.setAllergies("Penicillin");
        // The card and the hasAidInfo flag are saved separately, and each is checked after the
        // restore.
        FirstAidRepository.Companion.getInstance().saveDecryptAidInfo(card);
        FirstAidRepository.Companion.getInstance().setHasAidInfo(true);
        // Runs anything the saves posted to the main looper, so the backup reads fully written
        // stores.
        ShadowLooper.idleMainLooper();

        HostBackupEngine engine = new HostBackupEngine(folder.getRoot());
        Bundle backup = engine.backup();
        // Restore is expected to report the same values: a result of 1 and one completed item.
        assertEquals(1, backup.getInt(ProgressHelper.BR_RESULT));
        assertEquals(1, backup.getInt(ProgressHelper.COMPLETED_COUNT));
        String file = new String(Files.readAllBytes(new File(folder.getRoot(), "Setting/SOS/sos_setting_backup.xml").toPath()),
                StandardCharsets.UTF_8);
        // The file is framed by BEGIN and END lines joined by CRLF, with no line break after the
        // END line; each setting is a KEY:value line.
        assertTrue(file, file.startsWith("BEGIN:SOS_SETTING_DATA\r\n"));
        assertTrue(file, file.endsWith("\r\nEND:SOS_SETTING_DATA"));
        assertTrue(file, file.contains("\r\nPREF_KEY_MY_EMERGENCY_CONTACT_NUMBER:13800138000\r\n"));

        // After newPhone every value is back at its default: power-button on, the other switches
        // off, no contacts, and a card whose name is the empty string rather than null.
        HostBackupEngine.newPhone();
        assertTrue(SosSettingsUtils.isUsePowerBtnSwitchOn());
        assertFalse(EmergencyCallSettings.getInstance().isAlarmAssistanceOn());
        assertFalse(LowBatteryUtils.isLowBatterySettingsSwitchOn(app));
        assertTrue(savedContacts().isEmpty());
        assertEquals("", new EldeTorPrefs().getFreshEldeTor().getName());

        Bundle restore = engine.restore();
        assertEquals(1, restore.getInt(ProgressHelper.BR_RESULT));
        assertEquals(1, restore.getInt(ProgressHelper.COMPLETED_COUNT));
        // The power-button switch defaults to on, so reading false here shows that the restore
        // wrote the backed-up value rather than leaving the default.
        assertFalse(SosSettingsUtils.isUsePowerBtnSwitchOn());
        assertTrue(EmergencyCallSettings.getInstance().isAlarmAssistanceOn());
        assertTrue(LowBatteryUtils.isLowBatterySettingsSwitchOn(app));
        // The contacts come back with both numbers and names, in sorted order.
        assertEquals(List.of("13800138000 Mum", "13900139000 Dad"), savedContacts());
        EldeTorBean restored = new EldeTorPrefs().getFreshEldeTor();
        assertEquals("Li Lei", restored.getName());
        assertEquals("A", restored.getBloodType());
        assertEquals("Penicillin", restored.getAllergies());
        assertTrue(FirstAidRepository.Companion.getInstance().hasAidInfo());
    }
}
