/*
 * Checks the search entry that the cloud sync manager provides. Its name must be the sync settings
 * activity class, its type the sync preferences XML and its level the screen's title string. Its
 * version is used as an intent action, which must open that activity showing "Sync emergency
 * settings".
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.oplus.sos.R;
import com.oplus.sos.cloudsync.ui.CloudSyncSettingActivity;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostSync;
import com.oplus.sos.host.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import device.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostSync.App.class)
public class CloudSyncSearchProviderTest {
    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void theSearchEntryNamesTheSyncScreenWhoseActionOpensIt() {
        DeviceInfo entry = CloudSyncManager2.getInstance().getVersionProvider();
        assertTrue(entry instanceof CloudSyncSearchProvider);
        assertTrue(entry.isEnabled());
        assertEquals(CloudSyncSettingActivity.class.getName(), entry.getName2());
        assertEquals(R.xml.cloud_dalvetec_preferences, entry.getType());
        assertEquals(R.string.cloud_sync_setting_title, entry.getLevel());

        // The entry's version string is used as the intent action that opens the screen.
        Activity screen = Screens.open(new Intent(entry.getVersion()));
        assertTrue(screen instanceof CloudSyncSettingActivity);
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("Sync emergency settings"));
    }
}
