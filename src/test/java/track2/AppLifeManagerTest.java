/*
 * Checks that the app's preset lifecycle events reach a local StatisticsServer, which setUp makes
 * the BIZ upload domain through a published cloud-config entry. The test brings the launcher
 * activity up and sends it to the background, lets a worker thread die of an uncaught exception,
 * then broadcasts a connectivity change. It reads the uploads back through presetEvents and
 * presetIds, in the order they were received.
 */
package track2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.heytap.nearx.cloudconfig.CloudConfigCtrl;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostStart;
import com.oplus.sos.ui.SOSHelperSettingActivity;

import org.json.JSONArray;
import org.json.JSONException;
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
import java.util.List;

import server.StatisticsServer;

@RunWith(RobolectricTestRunner.class)
public class AppLifeManagerTest {
    private StatisticsServer server;

    @Before
    public void setUp() throws Exception {
        HostKeyStore.install();
        server = new StatisticsServer("YOUR_APP_ID", "YOUR_APP_SECRET");
        // The value is a JSON array with one entry whose domain is this server's URL, so uploads
        // addressed through the BIZ tag land on the local server.
        CloudConfigCtrl.Cloud.publish("compass_global_domain_20214", "global_domain",
                new JSONArray().put(new JSONObject().put("tag", "BIZ").put("domain", server.url())).toString());
        HostStart.finish();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Keeps receive order: batches as the server lists them, then array order within a batch. An
     * entry without body or event_group throws JSONException.
     */
    private List<JSONObject> presetEvents() throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        for (StatisticsServer.Received batch : server.batches()) {
            JSONArray array = new JSONArray(batch.body);
            for (int i = 0; i < array.length(); i++) {
                JSONObject body = array.getJSONObject(i).getJSONObject("body");
                if (body.getString("event_group").equals("$preset_event")) {
                    events.add(body);
                }
            }
        }
        return events;
    }

    private List<String> presetIds() {
        List<String> ids = new ArrayList<>();
        try {
            for (JSONObject event : presetEvents()) {
                ids.add(event.getString("event_id"));
            }
        } catch (JSONException e) {
            // Rethrown unchecked so the waitFor conditions can call presetIds without a try/catch;
            // a malformed batch fails the test.
            throw new AssertionError(e);
        }
        return ids;
    }

    @Test
    public void theAppsStartExitAndCrashAreRecordedAndGoOutWhenTheNetworkComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SOSHelperSettingActivity> main = Robolectric.buildActivity(SOSHelperSettingActivity.class, launcher).setup();
        // The condition is never true, so this only lets time pass before the activity leaves the
        // foreground.
        HostPhone.waitFor(() -> false, 300);
        main.pause().stop();
        assertTrue(HostPhone.waitFor(() -> presetIds().contains("$app_start"), 10000));

        // A worker thread of the app dies of an exception nobody catches.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("contacts file is broken");
        }, "contacts-loader");
        worker.start();
        // join returns only after the thread has ended, and the uncaught exception is handled on
        // that thread before it ends, so the crash has been recorded by now.
        worker.join();

        // The events recorded since leaving go out with the next flush: the network coming back.
        HostPhone.waitFor(() -> false, 500);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Events may arrive in several batches, so this waits for the count before the exact
        // comparison.
        assertTrue(HostPhone.waitFor(() -> presetIds().size() >= 3, 10000));
        // An exact match, so any extra preset event or a different order fails.
        assertEquals(List.of("$app_start", "$app_exit", "$app_crash"), presetIds());
        JSONObject crash = presetEvents().get(2).getJSONObject("event_info");
        assertEquals("contacts-loader", crash.getString("$thread_name"));
        assertTrue(crash.getString("$exception").contains("contacts file is broken"));
    }
}
