/*
 * Checks that starting the app with cloud sync already on sends the settings. The custom
 * application class plants the licence, the sync switch, the signed-in account and a last user id
 * for the module equal to that account before the app starts. The app thus starts as if it had
 * synced for this same account before. The test waits until the sync server holds a zone_settings
 * field for the account and checks that the first fetch was tagged start_app.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.heytap.usercenter.accountsdk.AccountAgent;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostSync;
import com.oplus.sos.utils.SOSCommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import account.AccountPref;
import server.SyncServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = CloudSyncManager2Test.PreviouslySyncedApp.class)
public class CloudSyncManager2Test {
    private static final String MODULE = "emergency_sos";
    private static final String ACCOUNT = "20240004";

    /** A phone that had sync on for the account when the app last ran. */
    public static class PreviouslySyncedApp extends HostSync.App {
        @Override
        protected void beforeStart() {
            HostKeyStore.install();
            SOSCommonUtil.saveSOSLicense(this, true);
            getSharedPreferences("cloud_switch", Context.MODE_PRIVATE).edit().putInt("sync_switch", 2).commit();
            AccountPref.INSTANCE.setUserId(this, ACCOUNT);
            // The last user id equals the current one, so the start sees the same account as
            // before.
            AccountPref.INSTANCE.putString2(this, MODULE + "_last_user_id", ACCOUNT);
            AccountAgent.signIn(this, ACCOUNT, "Lee");
        }
    }

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void startingTheAppWithSyncOnSyncsTheSettings() {
        SyncServer server = HostSync.server();
        // getInstance must give the SOS-specific manager for this setup.
        assertTrue(CloudSyncManager2.getInstance() instanceof SosCloudSyncManager);
        // The field appears only once a sync has pushed the zone settings for this account and
        // module.
        HostSync.waitUntil("a sync of the app start",
                () -> server.fields(ACCOUNT, MODULE, "zone_settings", "PREF_KEY_CONTACTS_ALLOW_UNLOCKED_VIEWING") != null);
        // The first fetch recorded by the server must come from the app start.
        assertEquals("start_app", server.fetchSources().get(0));
    }
}
