package com.oplus.sos.cloudsync.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.garberex.appcompat.preference.COUISwitchPreference;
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

import server.SyncServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostSync.App.class)
public class CloudSyncSettingActivityTest {
    private static final String MODULE = "emergency_sos";

    @Before
    public void setUp() {
        HostKeyStore.install();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @Test
    public void turningSyncOnUploadsTheSettingsAndContacts() {
        Application app = RuntimeEnvironment.getApplication();
        SyncServer server = HostSync.server();
        SOSCommonUtil.saveSOSLicense(app, true);
        MyContactPrefs prefs = new MyContactPrefs(app);
        prefs.addContact(prefs.getContact("13800138000"));
        prefs.addContact(prefs.getContact("13900139000"));
        AccountAgent.signIn(app, "20240001", "Alex");
        Screens.settle();

        FragmentActivity activity = (FragmentActivity) Screens.open(
                new Intent("oplus.intent.action.SOS_CLOUD_SYNC_SETTINGS_SEARCH"));
        CloudSyncSettingFragment fragment = (CloudSyncSettingFragment)
                activity.getSupportFragmentManager().getFragments().get(0);
        COUISwitchPreference sync = fragment.findPreference("pref_auto_sync");
        assertNotNull(sync);
        assertTrue(sync.isEnabled());
        // The phone has been up for a while: the first tap is not taken for a double tap.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        sync.performClick();

        HostSync.waitUntil("the contacts on the server",
                () -> server.records(MODULE, "zone_settings_encrypt").containsKey("MY_EMERGENCY_CONTACT_LIST"));
        System.out.println(server.calls());
        System.out.println(server.records(MODULE, "zone_settings"));
        System.out.println(server.records(MODULE, "zone_settings_encrypt"));
        HostSync.waitUntil("the switch on", sync::isChecked);
    }
}
