/*
 * Checks that the emergency SOS settings sync with the HostSync server in both directions and that
 * a push message starts a fetch. A licensed, signed-in account with two local contacts turns sync
 * on and waits until its encrypted contact list reaches the server. The test then writes server
 * records for this account and for a second account, and sends a sync push for the module. Only
 * this account's switch value and three-entry list may arrive in the local prefs. After that, sync
 * is stopped and the earthquake warning registration is toggled quickly; the last registration
 * must still stand.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.heytap.usercenter.accountsdk.AccountAgent;
import com.oplus.earthquake.data.PushAppAdapter;
import com.oplus.earthquake.utils.EQWarningUtils;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostSync;
import com.oplus.sos.host.Screens;
import com.oplus.sos.utils.MyContactPrefs;
import com.oplus.sos.utils.SOSCommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.push.PushUtils;
import app.sync.SyncCompat;
import server.SyncServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostSync.App.class)
public class PushAgentTest {
    /**
     * One value keys the server records and names the module in the push message, so both point at
     * the same data.
     */
    private static final String MODULE = "emergency_sos";

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void aSyncPushBringsWhatChangedOnTheServerIntoTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        SyncServer server = HostSync.server();
        SOSCommonUtil.saveSOSLicense(app, true);
        MyContactPrefs prefs = new MyContactPrefs(app);
        prefs.addContact(prefs.getContact("13800138000"));
        prefs.addContact(prefs.getContact("13900139000"));
        AccountAgent.signIn(app, "20240002", "Sam");
        Screens.settle();
        // The switch is flipped through HostSync.offMain, and its boolean result must be true.
        assertTrue(HostSync.offMain(() -> SyncCompat.INSTANCE.setAccountSyncEnabled(true, "20240002")));
        // The label names the wait if it fails; the condition holds once the server has this
        // account's encrypted contact-list field.
        HostSync.waitUntil("the first sync", () -> server.fields("20240002", MODULE, "zone_settings_encrypt", "MY_EMERGENCY_CONTACT_LIST") != null);
        assertTrue(prefs.isViewContactsUnlockedSwitchOn());

        // Another phone of the account changes the setting and adds a contact; a phone of
        // another account keeps a list of its own, which this phone does not get.
        server.putRecord("20240002", MODULE, "zone_settings", "PREF_KEY_CONTACTS_ALLOW_UNLOCKED_VIEWING", "settings",
                "{\"settingKey\":\"PREF_KEY_CONTACTS_ALLOW_UNLOCKED_VIEWING\",\"settingValue\":\"false\"}");
        server.putRecord("20240002", MODULE, "zone_settings_encrypt", "MY_EMERGENCY_CONTACT_LIST", "settings_encrypt",
                "{\"settingKey\":\"MY_EMERGENCY_CONTACT_LIST\",\"settingValue\":\"[\\\"10086\\\",\\\"13800138000\\\",\\\"13900139000\\\"]\"}");
        server.putRecord("20240009", MODULE, "zone_settings_encrypt", "MY_EMERGENCY_CONTACT_LIST", "settings_encrypt",
                "{\"settingKey\":\"MY_EMERGENCY_CONTACT_LIST\",\"settingValue\":\"[\\\"10010\\\",\\\"10086\\\",\\\"13800138000\\\",\\\"13900139000\\\"]\"}");
        HostSync.push(app, "{\"channel\":\"aldator\",\"op\":\"sync\",\"module\":\"" + MODULE + "\"}");

        // Three is this account's pushed list: one new number plus the two numbers already stored
        // locally.
        HostSync.waitUntil("the third contact", () -> prefs.getEmergencyContacts().size() == 3);
        assertFalse(prefs.isViewContactsUnlockedSwitchOn());
        // The newest entry in fetchSources must be "push", which ties the fetch to the push
        // message and not to an earlier sync.
        assertEquals("push", server.fetchSources().get(server.fetchSources().size() - 1));

        // With the sync off and the earthquake warning turned off, on, off again while its
        // registration is still under way, and on again: the new registration goes through.
        assertTrue(HostSync.offMain(SyncCompat.INSTANCE::stopContainerSync));
        PushAppAdapter quakes = PushAppAdapter.getInstance();
        // The four calls run with no settle between them, so each unregister lands while the
        // registration before it may still be running.
        EQWarningUtils.unRegisterPushMessage(quakes);
        EQWarningUtils.registerPushMessage(quakes);
        EQWarningUtils.unRegisterPushMessage(quakes);
        EQWarningUtils.registerPushMessage(quakes);
        Screens.settle();
        // PushUtils.isRegistered is read only after Screens.settle, so any registration work left
        // from the quick toggling has finished.
        assertTrue("the new registration never started", PushUtils.isRegistered());
    }
}
