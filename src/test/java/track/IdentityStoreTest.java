/*
 * Checks the event store behind statistics upload. Cloud config gives one upload domain,
 * blacklists an event and one event key, and turns the balance report on. Three events are
 * recorded while the server refuses uploads, and the test waits until the stored row count
 * settles. A failed upload must keep every row. After a second network change succeeds, the
 * uploaded names leave out the blacklisted event and key, the rows drain to zero, and the balance
 * report's created and uploaded sums equal the settled count.
 */
package track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.heytap.nearx.cloudconfig.CloudConfigCtrl;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StatisticsServer;
import sos.statistics.SosStatistics;

@RunWith(RobolectricTestRunner.class)
public class IdentityStoreTest {
    private StatisticsServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        HostKeyStore.install();
        server = new StatisticsServer("YOUR_APP_ID", "YOUR_APP_SECRET");
        // The cloud gives the upload domain (the stand-in server), blacklists the page events and
        // the start type of the detail page, and turns the balance report on.
        CloudConfigCtrl.Cloud.publish("compass_global_domain_20214", "global_domain",
                new JSONArray().put(new JSONObject().put("tag", "BIZ").put("domain", server.url())).toString());
        CloudConfigCtrl.Cloud.publish("compass_event_black_20214", "event_black", new JSONArray()
                .put(new JSONObject().put("eventType", "20214").put("eventId", "1001"))
                .put(new JSONObject().put("eventType", "02").put("eventId", "0004").put("blackKey", "[start_type]"))
                .toString());
        CloudConfigCtrl.Cloud.publish("compass_app_config_20214", "app_config",
                new JSONObject().put("balanceSwitch", true).toString());
        HostStart.finish();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** The phone's network comes back: the system tells the app, which uploads what it holds. */
    private void networkComesBack() {
        // This broadcast is the only trigger for an upload in this test, and each flush calls it
        // once.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Screens.settle();
    }

    /** The events the app holds for upload, as its database keeps them. */
    private int storedRows() {
        // The count means 0 when the database file is missing, -1 while its tables cannot be read,
        // and otherwise the rows in event_all_net.
        java.io.File file = app.getDatabasePath("track_sqlite_20214.db");
        if (!file.exists()) {
            return 0;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            return (int) DatabaseUtils.queryNumEntries(db, "event_all_net");
        } catch (SQLiteException e) {
            return -1; // the app is still creating its tables
        }
    }

    private List<JSONObject> uploaded() throws Exception {
        List<JSONObject> bodies = new ArrayList<>();
        for (StatisticsServer.Received batch : server.batches()) {
            JSONArray array = new JSONArray(batch.body);
            for (int i = 0; i < array.length(); i++) {
                bodies.add(array.getJSONObject(i).getJSONObject("body"));
            }
        }
        return bodies;
    }

    private List<String> uploadedNames() throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject body : uploaded()) {
            names.add(body.getString("event_group") + "/" + body.getString("event_id") + " " + body.getJSONObject("event_info"));
        }
        return names;
    }

    /**
     * Adds one integer field across every row. A row without the key throws a JSONException and
     * fails the test.
     */
    private static int sum(JSONArray rows, String key) throws Exception {
        int total = 0;
        for (int i = 0; i < rows.length(); i++) {
            total += rows.getJSONObject(i).getInt(key);
        }
        return total;
    }

    @Test
    public void blacklistedEventsAreDroppedFailedUploadsKeepTheirRowsAndTheBalanceCountsWhatWentOut() throws Exception {
        // The server is down when the first flush comes: nothing is lost.
        server.failUploads(true);
        SosStatistics.trackEvent(app, "1001", "enter_page", "setting_entry");
        SosStatistics.trackEventWithIds(app, "02", "0004", "start_type", "from_power_button");
        SosStatistics.trackToggle(app, "1003", "send_message_switch", true);
        // The app's own start may have recorded events too: the three calls are stored once the
        // count stops growing.
        int[] held = {-1};
        assertTrue(HostPhone.waitFor(() -> {
            int before = held[0];
            held[0] = storedRows();
            return held[0] >= 2 && held[0] == before;
        }, 10000));
        networkComesBack();
        // The refusal is counted first; the settle after it lets the failed upload finish before
        // the rows are counted.
        assertTrue(HostPhone.waitFor(() -> server.refused() > 0, 10000));
        Screens.settle();
        assertTrue(server.batches().isEmpty());
        // After the refused upload the table still holds the same number of rows it held before.
        assertEquals(held[0], storedRows());

        server.failUploads(false);
        networkComesBack();
        assertTrue(HostPhone.waitFor(() -> !server.batches().isEmpty(), 10000));
        List<String> names = uploadedNames();
        assertTrue(names.toString(), names.contains("02/0004 {}"));
        assertTrue(names.toString(), names.contains("20214/1003 {\"send_message_switch\":\"1\"}"));
        assertTrue(names.toString(), names.stream().noneMatch(n -> n.startsWith("20214/1001")));
        // Each stored row is uploaded exactly once, and none of them is the blacklisted 1001, so
        // the name count equals the held count.
        assertEquals(held[0], names.size());
        // Successful uploads remove their rows, so the table empties.
        assertTrue(HostPhone.waitFor(() -> storedRows() == 0, 10000));

        // The balance report counts the events kept and those uploaded.
        assertTrue(HostPhone.waitFor(() -> !server.balances().isEmpty(), 10000));
        JSONObject report = new JSONObject(server.balances().get(0).body);
        JSONArray rows = report.getJSONObject("body").getJSONArray("completeness");
        // In the report, the sums of created and of uploaded counts over all completeness rows
        // both equal the held count, because nothing was lost in the failed flush.
        assertEquals(held[0], sum(rows, "create_num"));
        assertEquals(held[0], sum(rows, "upload_num"));
        assertEquals("20214", report.getJSONObject("head").getString("$app_id"));
    }
}
