package sos.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.heytap.nearx.cloudconfig.CloudConfigCtrl;
import com.oplus.sos.host.HostKeyStore;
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
import java.util.List;

import server.StatisticsServer;

@RunWith(RobolectricTestRunner.class)
public class SosStatisticsTest {
    private StatisticsServer server;
    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        HostKeyStore.install();
        server = new StatisticsServer("YOUR_APP_ID", "YOUR_APP_SECRET");
        // The cloud gives the app's upload domains: the stand-in statistics server.
        CloudConfigCtrl.Cloud.publish("compass_global_domain_20214", "global_domain",
                new JSONArray().put(new JSONObject().put("tag", "BIZ").put("domain", server.url()))
                        .put(new JSONObject().put("tag", "TECH").put("domain", server.url())).toString());
        HostStart.finish();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Opens the screen the intent resolves to, as the system does, and keeps it to close it later. */
    private Activity open(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        intent.setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setComponent(new ComponentName(app, info.activityInfo.name));
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            shown.add(controller);
            Screens.settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user leaves the app: every screen shown stops. */
    private void goHome() {
        for (int i = shown.size() - 1; i >= 0; i--) {
            shown.get(i).pause().stop();
        }
        Screens.settle();
    }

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
            names.add(body.getString("event_group") + "/" + body.getString("event_id") + " " + body.getJSONObject("event_info"));
        }
        return names;
    }

    @Test
    public void usingTheAppRecordsItsEventsAndLeavingItUploadsThemToTheStatisticsServer() throws Exception {
        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        goHome();
        Screens.waitFor(() -> !server.batches().isEmpty());
        System.out.println(names(uploaded()));
    }
}
