/*
 * Checks that app statistics are recorded while the user moves between screens and uploaded only
 * after the app goes to the background. Cloud config sends both upload tags to the
 * StatisticsServer. open and goHome replay the pause and stop order the system uses, using the
 * shown stack as shared state. uploaded and names then flatten the received batches into "group/id
 * info" strings. The test expects one app start, the settings entry, the alarm-assistance toggle
 * and the earthquake-button trigger, in a batch sent to the app id's path.
 */
package sos.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.heytap.nearx.cloudconfig.CloudConfigCtrl;
import com.oplus.sos.R;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostStart;
import com.oplus.sos.host.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StatisticsServer;

@RunWith(RobolectricTestRunner.class)
public class SosStatisticsTest {
    private StatisticsServer server;
    /**
     * The controllers are kept in opening order, so the last one is the screen on top. Neither
     * open nor goHome removes entries.
     */
    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        HostKeyStore.install();
        server = new StatisticsServer("YOUR_APP_ID", "YOUR_APP_SECRET");
        // The cloud gives the app's upload domains: the stand-in statistics server.
        CloudConfigCtrl.Cloud.publish("compass_global_domain_20214", "global_domain",
                new JSONArray().put(new JSONObject().put("tag", "BIZ").put("domain", server.url()))
                        .put(new JSONObject().put("tag", "TECH").put("domain", server.url())).toString());
        // The app's start finishes after the domains are published.
        HostStart.finish();
    }

    @After
    public void tearDown() {
        // Each test opens its own server, so each one is closed after the test.
        server.close();
    }

    /**
     * Opens the screen the intent resolves to, as the system does: the screen shown so far pauses,
     * the new one shows, then the old one stops.
     */
    private Activity open(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        intent.setPackage(app.getPackageName());
        // The intent must resolve inside this app's package. Otherwise info is null and the next
        // line throws.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(new ComponentName(app, info.activityInfo.name));
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> previous = shown.isEmpty() ? null : shown.get(shown.size() - 1);
            if (previous != null) {
                // The old screen pauses before the new one is set up and stops only after it, the
                // same order the system uses.
                previous.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (previous != null) {
                previous.stop();
            }
            shown.add(controller);
            Screens.settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            // A resolved activity class that cannot be loaded fails the test instead of being a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    /** The user leaves the app: the screen on top stops too. */
    private void goHome() {
        // Only the top screen is paused and stopped. It stays in shown, so a later open would
        // pause it a second time.
        shown.get(shown.size() - 1).pause().stop();
        Screens.settle();
    }

    /**
     * Each batch body is a JSON array of events, and the events of all batches are joined in
     * order.
     */
    private List<JSONObject> uploaded() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (StatisticsServer.Received batch : server.batches()) {
            JSONArray array = new JSONArray(batch.body);
            for (int i = 0; i < array.length(); i++) {
                events.add(array.getJSONObject(i));
            }
        }
        return events;
    }

    private static List<String> names(List<JSONObject> events) throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events) {
            JSONObject body = event.getJSONObject("body");
            // Turns an event into a string such as "20214/1003
            // {\"send_location_police_switch\":\"1\"}", its group and id followed by its
            // event_info object.
            names.add(body.getString("event_group") + "/" + body.getString("event_id") + " " + body.getJSONObject("event_info"));
        }
        return names;
    }

    @Test
    public void usingTheAppRecordsItsEventsAndLeavingItUploadsThemToTheStatisticsServer() throws Exception {
        // The user opens the app, agrees to the statement and turns on the alarm assistance.
        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Activity share = open(new Intent("oplus.intent.action.SOS_LOCATION_SHARE"));
        Screens.tap(Screens.dialog(), "Agree and continue");
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) ((FragmentActivity) share)
                .getSupportFragmentManager().findFragmentById(R.id.emergency_call_setting_fragment);
        Screens.tap(fragment.findPreference("pref_key_alarm_assistance"));
        Screens.tap(Screens.dialog(), "Agree and use");
        // An emergency is triggered from the earthquake warning's SOS button.
        open(new Intent("oplus.intent.action.LAUNCH_SOS_HELPER").putExtra("start_type", "from_earthquake_button"));
        // Nothing has been uploaded yet, even though three screens and two dialogs have produced
        // events.
        assertTrue("nothing goes out while the app is in use", server.batches().isEmpty());

        goHome();
        // Only leaving the app with goHome leads to the first batch, within 10 seconds.
        assertTrue(HostPhone.waitFor(() -> server.batches().size() > 0, 10000));
        List<String> events = names(uploaded());
        // Exactly one app start event is expected, so a start recorded twice fails.
        assertEquals(1, events.stream().filter(e -> e.startsWith("$preset_event/$app_start")).count());
        for (String expected : Arrays.asList(
                "$preset_event/$app_start",
                "20214/1001 {\"enter_page\":\"setting_entry\"}",
                "20214/1003 {\"send_location_police_switch\":\"1\"}",
                "02/0004 {\"start_type\":\"from_earthquake_button\"}")) {
            // startsWith is used because an app start name also carries its event_info after the
            // prefix.
            assertTrue(expected + " in " + events, events.stream().anyMatch(e -> e.startsWith(expected)));
        }
        StatisticsServer.Received batch = server.batches().get(0);
        // The batch path ends in the same group number the custom events use.
        assertEquals("/v3_1/v1/20214", batch.path);
        assertEquals("YOUR_APP_ID", batch.params.get("app_key"));
    }
}
