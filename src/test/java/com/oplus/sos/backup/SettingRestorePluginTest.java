/*
 * Checks the edge rules of the settings backup file and of the restore, each step using its own
 * HostBackupEngine on a folder. A phone with nothing saved writes a backup that leaves out the
 * contact and first-aid blocks. A hand-written file is then merged into contacts already on the
 * phone, where duplicates and the count limit are settled by added time and unknown lines are
 * skipped. A restore from a folder without a file succeeds and changes nothing. Finally a plugin
 * driven by hand through its lifecycle, and cancelled before onBackup, reports the cancel and
 * leaves the file empty.
 */
package com.oplus.sos.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import app.autocall.EmergencyNumberRepository;
import app.location.SosContact;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.host.listener.ProgressHelper;
import com.oplus.sos.host.HostBackupEngine;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.utils.MyContactPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Rules of the backup file and of the restore: empty backups, merging contacts, missing files, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class SettingRestorePluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    /**
     * Adds each contact's timestamp to its string, because the merge below is decided by added
     * time.
     */
    private static List<String> savedContacts() {
        List<String> contacts = new ArrayList<>();
        for (SosContact contact : EmergencyNumberRepository.getInstance().toContactItems()) {
            contacts.add(contact.getNumber() + " " + contact.name + " " + contact.getTimestamp());
        }
        contacts.sort(null);
        return contacts;
    }

    /**
     * Builds a contact with an explicit added time so the merge order in the test is fixed.
     */
    private static SosContact contact(String number, String name, long addedTime) {
        SosContact contact = new SosContact(number, name);
        contact.setTimestamp(addedTime);
        return contact;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void restoreMergesContactsAndSkipsWhatItCannotUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File backupFile = new File(folder.getRoot(), "Setting/SOS/sos_setting_backup.xml");

        // A phone without contacts or a card backs up without those blocks.
        Bundle empty = new HostBackupEngine(folder.getRoot()).backup();
        assertEquals(1, empty.getInt(ProgressHelper.BR_RESULT));
        String emptyBackup = read(backupFile);
        assertFalse(emptyBackup, emptyBackup.contains("MY_EMERGENCY_CONTACT_LIST"));
        assertFalse(emptyBackup, emptyBackup.contains("AID_INFORMATION_DATA"));

        // The new phone already has two contacts. The backup's contacts are merged by number, the
        // later added one winning, and the newest three are kept; lines the app does not know are skipped.
        MyContactPrefs prefs = new MyContactPrefs(app);
        prefs.saveSystemContact(contact("13900000002", "Bob (old)", 3000));
        prefs.saveSystemContact(contact("13900000004", "Dan", 7000));
        // The file is written by hand with CRLF separators, and each contact is a number, a name
        // and an added-time line; an unknown key and a line with no colon follow the contact
        // block.
        Files.write(backupFile.toPath(), String.join("\r\n",
                "BEGIN:SOS_SETTING_DATA",
                "BEGIN:MY_EMERGENCY_CONTACT_LIST",
                "PREF_KEY_MY_EMERGENCY_CONTACT_NUMBER:13900000001",
                "PREF_KEY_MY_EMERGENCY_CONTACT_NAME:Ann",
                "EMERGENCY_CONTACT_ADDED_TIME:5000",
                "PREF_KEY_MY_EMERGENCY_CONTACT_NUMBER:13900000002",
                "PREF_KEY_MY_EMERGENCY_CONTACT_NAME:Bob",
                "EMERGENCY_CONTACT_ADDED_TIME:9000",
                "PREF_KEY_MY_EMERGENCY_CONTACT_NUMBER:13900000003",
                "PREF_KEY_MY_EMERGENCY_CONTACT_NAME:Cat",
                "EMERGENCY_CONTACT_ADDED_TIME:1000",
                "END:MY_EMERGENCY_CONTACT_LIST",
                "SOME_FUTURE_SETTING:1",
                "a line without a value",
                "END:SOS_SETTING_DATA").getBytes(StandardCharsets.UTF_8));
        Bundle merged = new HostBackupEngine(folder.getRoot()).restore();
        assertEquals(1, merged.getInt(ProgressHelper.BR_RESULT));
        // Worked merge: Bob's 9000 from the backup beats the local 3000, which leaves Ann 5000,
        // Bob 9000, Cat 1000 and Dan 7000; keeping the newest three drops Cat. The list is sorted
        // by number, so Ann, Bob, Dan.
        assertEquals(List.of("13900000001 Ann 5000", "13900000002 Bob 9000", "13900000004 Dan 7000"), savedContacts());

        // A restore without a backup file changes nothing.
        Bundle missing = new HostBackupEngine(folder.newFolder("empty")).restore();
        assertEquals(1, missing.getInt(ProgressHelper.BR_RESULT));
        assertEquals(1, missing.getInt(ProgressHelper.COMPLETED_COUNT));
        // Still the three merged contacts, so a missing file leaves the saved contacts unchanged.
        assertEquals(3, savedContacts().size());

        // A backup cancelled before it runs reports the cancel and writes nothing.
        File cancelled = folder.newFolder("cancelled");
        HostBackupEngine engine = new HostBackupEngine(cancelled);
        SettingBackupPlugin plugin = new SettingBackupPlugin();
        // The lifecycle is called in order by hand, and onCancel comes before onBackup, so the
        // backup starts already cancelled.
        plugin.onCreate(app, engine, new BREngineConfig(cancelled.getPath(), cancelled.getPath()));
        plugin.onPrepare(new Bundle());
        plugin.onCancel(new Bundle());
        plugin.onBackup(new Bundle());
        // onDestroy returns 3 as the result here, where the completed runs above return 1.
        assertEquals(3, plugin.onDestroy(new Bundle()).getInt(ProgressHelper.BR_RESULT));
        // Reading the file succeeds and gives empty text, so the file exists but no data was
        // written into it.
        assertEquals("", read(new File(cancelled, "Setting/SOS/sos_setting_backup.xml")));
    }
}
