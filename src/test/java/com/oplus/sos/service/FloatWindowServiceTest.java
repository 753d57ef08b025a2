/*
 * Follows an emergency call from the dialing broadcast to the countdown overlay and on to the
 * upload of the saved first-aid card. The test prepares a phone with the needed permissions, a
 * license, alarm assistance and a card. It points the app's test-mode addresses at a local
 * UploadServer, sends the dialing broadcast, then starts FloatWindowService itself with the intent
 * the app queued. After the overlay appears, the main looper's clock is moved forward and the test
 * polls until the card has been posted, the medical report reads success and the overlay is gone.
 */
package com.oplus.sos.service;

import static com.oplus.sos.host.HostPhone.waitForBackgroundWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import alarmreport.ResultReportType;

import com.oplus.sos.R;
import com.oplus.sos.eldetor.data.EldeTorBean;
import com.oplus.sos.eldetor.uitl.EldeTorPrefs;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.utils.ArtificialCustomerAlarmHelper;
import com.oplus.sos.utils.EmergencyCallSettings;
import com.oplus.sos.utils.SOSCommonUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

import server.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {
    private UploadServer firstAidServer;

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @After
    public void tearDown() {
        // The proxy properties are process-wide, so they are cleared after each test, or later
        // tests would route HTTP through a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (firstAidServer != null) {
            firstAidServer.close();
        }
    }

    private static List<View> overlays(Application app) {
        // The shadow window manager keeps each view added to the window manager, which is how the
        // overlay is seen.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        return windows.getViews();
    }

    @Test
    public void duringAnAmbulanceCallTheCountdownOverlayEndsByUploadingTheFirstAidCard() throws Exception {
        Application app = HostPhone.phoneIn("cn", "android.permission.CALL_PHONE", "android.permission.SEND_SMS",
                "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION",
                "android.permission.START_ACTIVITIES_FROM_BACKGROUND");
        HostPhone.online(app);
        ShadowSettings.setCanDrawOverlays(true);
        SOSCommonUtil.saveSOSLicense(app, true);
        EmergencyCallSettings.getInstance().setAlarmAssistanceEnabledValue(true);
        EldeTorBean card = new EldeTorBean();
        card.setName("Li Lei");
        card.setHeight("175");
        card.setWeight("68");
        card.setBloodType("A+");
        card.setAllergies("Penicillin");
        new EldeTorPrefs().saveEldeTor(card);

        // The first-aid server's test address (the app's test mode) reaches the stand-in through
        // the network's HTTP proxy; the alarm server's test address is the stand-in itself.
        firstAidServer = new UploadServer("/aidCard/upload", "/v2/warning/uploadCaseInfo", "/v6/warning/uploadCaseInfo");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(firstAidServer.port()));
        // commit rather than apply, so the test keys are written before the call starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("test_key_for_first_aid_info", true)
                .putBoolean("test_key_for_alarm_assistance", true)
                .putString("test_alarm_assistance_url", firstAidServer.url() + "/v2/warning/uploadCaseInfo")
                .putString("test_alarm_assistance_url_eps", firstAidServer.url() + "/v6/warning/uploadCaseInfo")
                .commit();

        // Puts the phone off-hook on the dialed number and in a call, as the platform would be
        // while it dials.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "120");
        shadowOf(app.getSystemService(TelecomManager.class)).setIsInCall(true);
        Intent dialing = new Intent("oppo.action.phone.EMERGERCY_DIALING");
        dialing.putExtra("subId", HostPhone.SUB_ID);
        dialing.putExtra("number", "120");
        app.sendBroadcast(dialing);
        Intent floatWindow = null;
        // Robolectric only records started services; each pass drains background work and takes
        // one queued start, skipping any other service, for up to 50 passes.
        for (int i = 0; i < 50 && floatWindow == null; i++) {
            waitForBackgroundWork();
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && FloatWindowService.class.getName().equals(started.getComponent().getClassName())) {
                floatWindow = started;
            }
        }
        assertNotNull("no countdown service started", floatWindow);
        assertEquals("120", floatWindow.getStringExtra("emergencyNumber"));
        // Runs the recorded start by hand, building, creating and starting the service with that
        // intent, since nothing else would run it.
        Robolectric.buildService(FloatWindowService.class, floatWindow).create().startCommand(0, 1);
        waitForBackgroundWork();

        assertEquals(1, overlays(app).size());
        View overlay = overlays(app).get(0);
        assertNotNull(overlay.findViewById(R.id.cancel_countdown));
        // Moves the main looper's clock 6 seconds ahead with no tap on the cancel button, letting
        // the countdown run out.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // The upload happens off the main thread, so the loop drains background work up to 300
        // times until the path shows up.
        for (int i = 0; i < 300 && firstAidServer.uploads().stream().noneMatch(u -> u.path.equals("/aidCard/upload")); i++) {
            waitForBackgroundWork();
        }
        UploadServer.Upload upload = firstAidServer.uploads().stream()
                .filter(u -> u.path.equals("/aidCard/upload")).findFirst().orElse(null);
        assertNotNull("the first-aid card was not uploaded", upload);
        assertEquals("POST", upload.method);
        JSONObject body = new JSONObject(upload.body);
        // Only checks that the body's data field is a non-empty string; its content is not read.
        assertTrue(body.getString("data").length() > 0);
        for (int i = 0; i < 100 && ArtificialCustomerAlarmHelper.getReportResult("medical") != ResultReportType.RESULT_REPORT_MEDICAL_INFO_NET_SUCCESS; i++) {
            waitForBackgroundWork();
        }
        assertEquals(ResultReportType.RESULT_REPORT_MEDICAL_INFO_NET_SUCCESS, ArtificialCustomerAlarmHelper.getReportResult("medical"));
        // The overlay must be removed once the report has succeeded.
        assertTrue(overlays(app).isEmpty());
    }
}
