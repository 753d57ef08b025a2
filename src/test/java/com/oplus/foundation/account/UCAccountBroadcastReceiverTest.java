/*
 * Tests that signing out of and back into the account, as the account broadcasts report it, stops
 * and restarts the cloud sync of the SOS settings. After a first sync uploads the contact list,
 * the user signs out. A setting then changed on the server and a sync push cause no fetch and
 * leave the local switch on. Signing in again with the same account must pull the change and turn
 * the switch off, with the last fetch recorded as manual.
 */
package com.oplus.foundation.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.heytap.usercenter.accountsdk.AccountAgent;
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

import app.sync.SyncCompat;
import server.SyncServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostSync.App.class)
public class UCAccountBroadcastReceiverTest {
    private static final String MODULE = "emergency_sos";
    /**
     * The sync push names its module through MODULE, so it targets the same module the server
     * records are stored under.
     */
    private static final String PUSH = "{\"channel\":\"aldator\",\"op\":\"sync\",\"module\":\"" + MODULE + "\"}";

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void signingOutStopsTheSyncAndSigningInAgainSyncsWhatChangedMeanwhile() {
        Application app = RuntimeEnvironment.getApplication();
        SyncServer server = HostSync.server();
        SOSCommonUtil.saveSOSLicense(app, true);
        MyContactPrefs prefs = new MyContactPrefs(app);
        prefs.addContact(prefs.getContact("13800138000"));
        AccountAgent.signIn(app, "20240003", "Kim");
        Screens.settle();
        // Enabling account sync runs off the main thread through HostSync.offMain, and the test
        // needs its result to be true.
        assertTrue(HostSync.offMain(() -> SyncCompat.INSTANCE.setAccountSyncEnabled(true, "20240003")));
        // The first sync counts as done once the server holds the encrypted contact list field for
        // this account and module.
        HostSync.waitUntil("the first sync", () -> server.fields("20240003", MODULE, "zone_settings_encrypt", "MY_EMERGENCY_CONTACT_LIST") != null);

        // Signed out (the account app's logout broadcast): pushes sync nothing.
        AccountAgent.signOut(app, false);
        Screens.settle();
        server.putRecord("20240003", MODULE, "zone_settings", "PREF_KEY_CONTACTS_ALLOW_UNLOCKED_VIEWING", "settings",
                "{\"settingKey\":\"PREF_KEY_CONTACTS_ALLOW_UNLOCKED_VIEWING\",\"settingValue\":\"false\"}");
        // The fetch count before the push is kept, so the check after it can show that the push
        // caused no fetch.
        int fetches = server.fetchSources().size();
        HostSync.push(app, PUSH);
        Screens.settle();
        assertEquals(fetches, server.fetchSources().size());
        assertTrue(prefs.isViewContactsUnlockedSwitchOn());

        // Signed in again with the same account (the login broadcast): the sync picks the change up.
        AccountAgent.signIn(app, "20240003", "Kim");
        HostSync.waitUntil("the setting from the server", () -> !prefs.isViewContactsUnlockedSwitchOn());
        // The newest entry in fetchSources is the fetch the sign-in caused, and it must read
        // "manual".
        assertEquals("manual", server.fetchSources().get(server.fetchSources().size() - 1));
    }
}
