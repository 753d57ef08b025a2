/*
 * Checks that statistics events are kept and uploaded according to rules published through the
 * cloud config. Before start-up finishes, the cloud supplies an upload domain that points at a
 * local statistics server. It also supplies rules for events 1003 and 1017 of event type 20214,
 * and a timing count of 5. An event without a rule is dropped and 1003 uploads alone at once. The
 * 1017 events leave only once 30 of them have gathered.
 */
package com.oplus.nearx.track.internal.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.heytap.nearx.cloudconfig.CloudConfigCtrl;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostStart;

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
public class RemoteConfigManagerTest {
    private StatisticsServer server;
    private Context app;

    /**
     * Builds one cloud rule for event type 20214 from an event id and its upload type.
     */
    private static JSONObject rule(String id, int uploadType) throws Exception {
        return new JSONObject().put("eventType", "20214").put("eventId", id).put("uploadType", uploadType);
    }

    @Before
    public void setUp() throws Exception {
        HostKeyStore.install();
        // Each test gets its own statistics server, which tearDown closes so no server outlives
        // its test.
        server = new StatisticsServer("YOUR_APP_ID", "YOUR_APP_SECRET");
        // The cloud gives the upload domain, rules for two events (1003 goes at once, 1017 on the
        // timing upload) and a timing count below the SDK's floor of 30.
        CloudConfigCtrl.Cloud.publish("compass_global_domain_20214", "global_domain",
                new JSONArray().put(new JSONObject().put("tag", "BIZ").put("domain", server.url())).toString());
        CloudConfigCtrl.Cloud.publish("compass_event_rule_20214", "event_rule",
                new JSONArray().put(rule("1003", 2)).put(rule("1017", 1)).toString());
        CloudConfigCtrl.Cloud.publish("compass_app_config_20214", "app_config",
                new JSONObject().put("uploadIntervalCount", 5).toString());
        // HostStart.finish comes after the three publishes, so the rules already exist when
        // start-up completes.
        HostStart.finish();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Gathers the event_id of every event in every batch received so far, in order; each batch
     * body is a JSON array whose elements hold the id under body.event_id.
     */
    private List<String> uploadedIds() throws Exception {
        List<String> ids = new ArrayList<>();
        for (StatisticsServer.Received batch : server.batches()) {
            JSONArray array = new JSONArray(batch.body);
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getJSONObject(i).getJSONObject("body").getString("event_id"));
            }
        }
        return ids;
    }

    @Test
    public void theCloudRulesDecideWhichEventsAreKeptAndWhenTheyGo() throws Exception {
        // Without a rule an event is not kept; a realtime event goes at once.
        SosStatistics.trackEvent(app, "1001", "enter_page", "setting_entry");
        SosStatistics.trackToggle(app, "1003", "send_message_switch", true);
        assertTrue(HostPhone.waitFor(() -> !server.batches().isEmpty(), 10000));
        // Only 1003 arrives, because 1001 has no rule and was not kept.
        assertEquals(List.of("1003"), uploadedIds());

        // Timing events wait for 30 of them (the cloud's 5 is below the floor).
        for (int i = 0; i < 29; i++) {
            SosStatistics.trackEvent(app, "1017", "add", "1");
        }
        // The condition is never true, so this wait simply lets one second pass and gives an
        // upload that comes too early time to show up.
        HostPhone.waitFor(() -> false, 1000);
        // After 29 timing events the server still holds only the first batch.
        assertEquals(1, server.batches().size());
        SosStatistics.trackEvent(app, "1017", "add", "1");
        assertTrue(HostPhone.waitFor(() -> server.batches().size() > 1, 10000));
        List<String> ids = uploadedIds();
        // The 31 ids are the earlier 1003 plus thirty 1017 events, none of which left before the
        // thirtieth.
        assertEquals(31, ids.size());
        assertEquals(30, ids.stream().filter("1017"::equals).count());
    }
}
