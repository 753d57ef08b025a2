/*
 * Exercises AidInformationDataProvider, which carries the first-aid card and its lock-screen
 * switch both for cloud sync (string values by key) and for backup (cells). The provider reads and
 * writes the same EldeTorPrefs the screens use, plus FirstAidInfoSyncCompatPrefs for keys the card
 * has no field for. The sync value of the card is one JSON object joining the card fields and the
 * compat entries. Setting it replaces the card, sends unknown keys to the compat store, and
 * ignores malformed JSON. The backup cells restore the card and the switch through CellFactory,
 * while a cell with an unknown key is refused.
 */
package com.oplus.sos.backup.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.sos.backup.cell.CellFactory;
import com.oplus.sos.backup.cell.ICell;
import com.oplus.sos.eldetor.data.EldeTorBean;
import com.oplus.sos.eldetor.uitl.EldeTorPrefs;
import com.oplus.sos.eldetor.uitl.FirstAidInfoSyncCompatPrefs;
import com.oplus.sos.host.HostKeyStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AidInformationDataProviderTest {
    /**
     * The provider's own key constants, so the test follows any change to them.
     */
    private static final String DATA = AidInformationDataProvider.AID_INFORMATION_DATA;
    private static final String LOCKED_ALLOW = AidInformationDataProvider.AID_INFORMATION_LOCKED_ALLOW;

    private Application app;

    @Before
    public void setUp() {
        HostKeyStore.install();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Parses a flat JSON object into a string map with Gson; the anonymous TypeToken keeps the
     * generic type for Gson.
     */
    private static Map<String, String> map(String json) {
        return new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() { }.getType());
    }

    @Test
    public void syncAndBackupCarryTheCardFromTheSamePrefsTheScreensUse() {
        AidInformationDataProvider provider = new AidInformationDataProvider();
        // No card yet: the backup has only the lock-screen switch, as it is on by default.
        List<ICell> empty = provider.getBackupCells();
        assertEquals(1, empty.size());
        // A cell's backup string has the form KEY:value.
        assertEquals(LOCKED_ALLOW + ":true", empty.get(0).toBackupString());

        EldeTorBean saved = new EldeTorBean();
        saved.setName("Alex Chen");
        saved.setBloodType("B-");
        saved.setAllergies("Penicillin");
        new EldeTorPrefs(app).saveEldeTor(saved);
        // The organ-donor key has no field on the card, so it is kept in the compat store,
        // encrypted.
        new FirstAidInfoSyncCompatPrefs().putEncrypted("pref_first_aid_info_organ_donor", "yes");

        // The sync value is the saved card plus what the compat store keeps for other versions.
        Map<String, String> synced = map(provider.getSyncValue(DATA));
        assertEquals("Alex Chen", synced.get("pref_first_aid_info_name"));
        assertEquals("B-", synced.get("pref_first_aid_info_blood_type"));
        assertEquals("Penicillin", synced.get("pref_first_aid_info_allergies"));
        assertEquals("yes", synced.get("pref_first_aid_info_organ_donor"));
        assertEquals("true", provider.getSyncValue(LOCKED_ALLOW));

        // A card from the cloud for another person replaces the fields it leaves out; keys of
        // other versions go to the compat store, not into the card.
        Map<String, String> cloud = new HashMap<>();
        cloud.put("pref_first_aid_info_name", "Sam Lee");
        cloud.put("pref_first_aid_info_height", "165");
        // Name and height map to card fields; the pregnant key does not, so it must land in the
        // compat store.
        cloud.put("pref_first_aid_info_pregnant", "no");
        assertTrue(provider.setSyncValue(DATA, new Gson().toJson(cloud)));
        EldeTorBean card = new EldeTorPrefs(app).getFreshEldeTor();
        assertEquals("Sam Lee", card.getName());
        assertEquals("165", card.getHeight());
        // Fields missing from the cloud JSON are cleared to the empty string, not kept from the
        // previous card.
        assertEquals("", card.getAllergies());
        assertEquals("", card.getBloodType());
        Map<String, String> compat = new FirstAidInfoSyncCompatPrefs().getAllDecrypted();
        assertEquals("no", compat.get("pref_first_aid_info_pregnant"));
        // The name changed from Alex Chen to Sam Lee, and the old compat extra is removed along
        // with the old card.
        assertFalse("a new person's card drops the old extras", compat.containsKey("pref_first_aid_info_organ_donor"));
        // setSyncValue still returns true for input it cannot parse, and the saved card is left as
        // it was.
        assertTrue("malformed JSON is taken and ignored", provider.setSyncValue(DATA, "{not json"));
        assertEquals("Sam Lee", new EldeTorPrefs(app).getFreshEldeTor().getName());

        // The lock-screen switch: a clear value is taken, anything else leaves it.
        provider.setSyncValue(LOCKED_ALLOW, "false");
        assertFalse(new EldeTorPrefs(app).isAllowUnlockViewOn());
        // Only a clear "true" or "false" is taken; "maybe" leaves the switch at the false set just
        // before.
        provider.setSyncValue(LOCKED_ALLOW, "maybe");
        assertFalse(new EldeTorPrefs(app).isAllowUnlockViewOn());

        // A backup restores the card and the switch from its lines.
        List<ICell> backup = provider.getBackupCells();
        assertEquals(2, backup.size());
        // The card is emptied and the switch turned on, so the checks after the loop can only pass
        // if the cells bring back the earlier values.
        new EldeTorPrefs(app).saveEldeTor(new EldeTorBean());
        provider.setSyncValue(LOCKED_ALLOW, "true");
        for (ICell cell : backup) {
            // Each cell goes through its backup string and back through CellFactory.parseCell, the
            // same round trip a backup file makes.
            assertTrue(provider.restoreCell(CellFactory.INSTANCE.parseCell(cell.toBackupString())));
        }
        assertEquals("Sam Lee", new EldeTorPrefs(app).getFreshEldeTor().getName());
        assertEquals("165", new EldeTorPrefs(app).getFreshEldeTor().getHeight());
        assertFalse(new EldeTorPrefs(app).isAllowUnlockViewOn());
        // A cell whose key the provider does not own is refused with false.
        assertFalse(provider.restoreCell(CellFactory.INSTANCE.createCell("OTHER", "x")));
    }
}
