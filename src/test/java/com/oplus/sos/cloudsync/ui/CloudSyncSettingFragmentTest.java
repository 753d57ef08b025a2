/*
 * Covers turning sync on when the cloud already holds a different value for the unlocked-viewing
 * setting. A record from another phone of the same account is preloaded with false, while this
 * phone has the default of true. The tap on the switch brings up a choice dialog, and picking
 * "Keep this phone's" uploads true, turns the switch on and leaves the local setting unchanged.
 */
package com.oplus.sos.cloudsync.ui;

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

import java.util.List;

import server.SyncServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostSync.App.class)
public class CloudSyncSettingFragmentTest {
    private static final String MODULE = "emergency_sos";
    private static final String KEY = "PREF_KEY_CONTACTS_ALLOW_UNLOCKED_VIEWING";

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void whenTheCloudAlreadyHoldsSettingsTheUserChoosesAndThisPhonesWin() {
        Application app = RuntimeEnvironment.getApplication();
        SyncServer server = HostSync.server();
        SOSCommonUtil.saveSOSLicense(app, true);
        MyContactPrefs prefs = new MyContactPrefs(app);
        // The local setting starts at its default of true, the opposite of the cloud value set
        // below.
        assertTrue(prefs.isViewContactsUnlockedSwitchOn());
        // Another phone of the account synced first, with the setting off.
        server.putRecord("20240005", MODULE, "zone_settings", KEY, "settings",
                "{\"settingKey\":\"" + KEY + "\",\"settingValue\":\"false\"}");
        AccountAgent.signIn(app, "20240005", "Ray");
        FragmentActivity activity = (FragmentActivity) Screens.open(
                new Intent("oplus.intent.action.SOS_CLOUD_SYNC_SETTINGS_SEARCH"));
        CloudSyncSettingFragment fragment = (CloudSyncSettingFragment)
                activity.getSupportFragmentManager().findFragmentById(com.oplus.sos.R.id.setting_fragment);
        COUISwitchPreference sync = fragment.findPreference("pref_auto_sync");

        Screens.tap(sync);
        // The dialog appears only after the app has found the existing cloud record, so the test
        // waits for its text.
        HostSync.waitUntil("the choice of settings", () -> Screens.texts(Screens.dialog()).contains("Which settings to keep?"));
        List<String> texts = Screens.texts(Screens.dialog());
        assertTrue(texts.toString(), texts.contains("Keep this phone's") && texts.contains("Use the cloud's"));
        Screens.tap(Screens.dialog(), "Keep this phone's");

        HostSync.waitUntil("this phone's setting in the cloud",
                () -> "true".equals(server.fields("20240005", MODULE, "zone_settings", KEY).get("settingValue").getAsString()));
        HostSync.waitUntil("the switch on", sync::isChecked);
        // The local setting is not overwritten by the cloud's false.
        assertTrue(prefs.isViewContactsUnlockedSwitchOn());
    }
}
