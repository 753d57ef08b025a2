/*
 * Drives the cloud sync settings screen opened by its search intent, with the HostSync application
 * and a SyncServer standing in for the cloud. The first tap, while signed out, opens the account
 * sign-in page and leaves the switch off. After a sign-in, a tap turns sync on and uploads the
 * settings to the zone_settings zone and the emergency contacts to zone_settings_encrypt. Turning
 * it off goes through a confirmation dialog, sets the server's switch state to 0, and stops a
 * later sync push from making any server call. The server, the prefs and the switch preference are
 * shared across these steps, so the steps run in order.
 */
package com.oplus.sos.cloudsync.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.garberex.appcompat.preference.COUISwitchPreference;
import com.google.gson.JsonObject;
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

import java.util.Arrays;
import java.util.List;

import server.SyncServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostSync.App.class)
public class CloudSyncSettingActivityTest {
    /**
     * The module name every server record and push in this test is filed under.
     */
    private static final String MODULE = "emergency_sos";

    private Application app;
    private SyncServer server;

    @Before
    public void setUp() {
        HostKeyStore.install();
        app = RuntimeEnvironment.getApplication();
        server = HostSync.server();
        SOSCommonUtil.saveSOSLicense(app, true);
    }

    /**
     * Kept as a field so that, once the sign-in intent is found, later polls return true without
     * taking more intents off the queue.
     */
    private boolean signInShown;

    private boolean signInPageStarted() {
        Intent started;
        // Takes started activities one by one until a sign-in action is seen or the queue is
        // empty; waitUntil calls it again until it returns true.
        while (!signInShown && (started = shadowOf(app).getNextStartedActivity()) != null) {
            signInShown = AccountAgent.ACTION_SIGN_IN.equals(started.getAction());
        }
        return signInShown;
    }

    @Test
    public void signedOutItAsksToSignInThenSyncUploadsTheSettingsAndContactsUntilTurnedOff() {
        MyContactPrefs prefs = new MyContactPrefs(app);
        prefs.addContact(prefs.getContact("13800138000"));
        prefs.addContact(prefs.getContact("13900139000"));
        FragmentActivity activity = (FragmentActivity) Screens.open(
                new Intent("oplus.intent.action.SOS_CLOUD_SYNC_SETTINGS_SEARCH"));
        // The search intent opens the activity that hosts CloudSyncSettingFragment in
        // setting_fragment.
        assertEquals("Cloud sync", activity.getTitle().toString());
        CloudSyncSettingFragment fragment = (CloudSyncSettingFragment)
                activity.getSupportFragmentManager().findFragmentById(com.oplus.sos.R.id.setting_fragment);
        COUISwitchPreference sync = fragment.findPreference("pref_auto_sync");
        assertTrue(sync.isEnabled());
        assertFalse(sync.isChecked());

        // Signed out: the account app's sign-in page opens and the switch stays off.
        Screens.tap(sync);
        HostSync.waitUntil("the sign-in page", this::signInPageStarted);
        assertFalse(sync.isChecked());
        // Nothing was uploaded for account 20240001 while signed out.
        assertTrue(server.records("20240001", MODULE, "zone_settings").isEmpty());

        // Signed in, turning sync on uploads the settings and the two emergency contacts.
        AccountAgent.signIn(app, "20240001", "Alex");
        // Lets the sign-in reach the screen before the next tap, so that tap goes down the
        // signed-in path.
        Screens.settle();
        Screens.tap(sync);
        HostSync.waitUntil("the switch on", sync::isChecked);
        HostSync.waitUntil("the contacts on the server",
                () -> server.fields("20240001", MODULE, "zone_settings_encrypt", "MY_EMERGENCY_CONTACT_LIST") != null);
        JsonObject contacts = server.fields("20240001", MODULE, "zone_settings_encrypt", "MY_EMERGENCY_CONTACT_LIST");
        // The contacts are uploaded as one encrypted setting whose value is a JSON array of the
        // two numbers.
        assertEquals("[\"13800138000\",\"13900139000\"]", contacts.get("settingValue").getAsString());
        HostSync.waitUntil("the settings on the server",
                () -> server.fields("20240001", MODULE, "zone_settings", "PREF_KEY_CONTACTS_ALLOW_UNLOCKED_VIEWING") != null);
        // After turning on, the server's sync_switch state reads 2; after turning off it reads 0.
        assertEquals(Integer.valueOf(2), server.switchState("sync_switch"));

        // Turning it off asks first; then the switch is off on the server too and pushes sync nothing.
        Screens.tap(sync);
        List<String> texts = Screens.texts(Screens.dialog());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Turn off cloud sync?", "Turn off")));
        Screens.tap(Screens.dialog(), "Turn off");
        HostSync.waitUntil("the switch off", () -> !sync.isChecked());
        HostSync.waitUntil("the switch off on the server", () -> Integer.valueOf(0).equals(server.switchState("sync_switch")));
        // Counts the server calls before the push, so any call the push caused would show up as a
        // change.
        int calls = server.calls().size();
        // A sync push for this module, as the cloud would send it; with sync off it must reach no
        // server call.
        HostSync.push(app, "{\"channel\":\"aldator\",\"op\":\"sync\",\"module\":\"" + MODULE + "\"}");
        Screens.settle();
        assertEquals(server.calls().toString(), calls, server.calls().size());
    }
}
