/*
 * Checks that an emergency dial reports the caller's location, first to an alarm server and then,
 * when that server is down, by SMS. dial() puts the phone into a call, sends the phone app's
 * dialing broadcast, waits for the EmergencyCallService start and runs that service. The test
 * points the app's test alarm URLs at a local UploadServer, checks that one upload arrives with
 * non-empty data and aesKey fields, then closes the server and checks that the next dial texts the
 * platform number on the dial's SIM. Progress is read from
 * ArtificialCustomerAlarmHelper.getReportResult("alarm"), which the polling loops wait on and
 * which moves from net success to net fail to SMS success.
 */
package com.oplus.sos.receiver;

import static com.oplus.sos.host.HostPhone.waitForBackgroundWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import androidx.preference.PreferenceManager;

import alarmreport.ResultReportType;

import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.service.EmergencyCallService;
import com.oplus.sos.utils.ArtificialCustomerAlarmHelper;
import com.oplus.sos.utils.MyContactPrefs;
import com.oplus.sos.utils.SOSCommonUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import server.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class EmergencyCallReceiverTest {
    /**
     * These are granted to the app that HostPhone.phoneIn creates.
     */
    private static final String[] PERMISSIONS = {
            "android.permission.CALL_PHONE", "android.permission.SEND_SMS", "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.START_ACTIVITIES_FROM_BACKGROUND"};

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    /** The phone app's broadcast when the user dials an emergency number, then Android running the service it starts. */
    private static void dial(Application app, String number) {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // The call state and the in-call flag are set before the broadcast, so any check for an
        // active call made while the broadcast is handled sees one.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, number);
        shadowOf(app.getSystemService(TelecomManager.class)).setIsInCall(true);
        Intent dialing = new Intent("oplus.action.phone.EMERGERCY_DIALING");
        dialing.putExtra("subId", HostPhone.SUB_ID);
        dialing.putExtra("number", number);
        dialing.putExtra("isFromUserAction", true);
        app.sendBroadcast(dialing);
        Intent service = null;
        // The service may start from background work, so this polls up to 50 rounds and stops at
        // the first started service.
        for (int i = 0; i < 50 && service == null; i++) {
            waitForBackgroundWork();
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull("no report service started", service);
        assertEquals(EmergencyCallService.class.getName(), service.getComponent().getClassName());
        // The dial must start the service with location_type 1.
        assertEquals(1, service.getIntExtra("location_type", -1));
        Robolectric.buildService(EmergencyCallService.class, service).create().startCommand(0, 1);
        // Ten more rounds let the service's start-up work settle before the caller supplies a
        // position.
        for (int i = 0; i < 10; i++) {
            waitForBackgroundWork();
        }
    }

    @Test
    public void anEmergencyDialReportsTheLocationToTheAlarmServerAndBySmsWhenTheServerIsDown() throws Exception {
        Application app = HostPhone.phoneIn("cn", PERMISSIONS);
        HostPhone.online(app);
        SOSCommonUtil.saveSOSLicense(app, true);
        MyContactPrefs contacts = new MyContactPrefs(app);
        contacts.addContact(contacts.getContact("13800138000"));
        contacts.addContact(contacts.getContact("13900139000"));

        // The server accepts both upload paths and records each request it gets.
        UploadServer alarmServer = new UploadServer("/v2/warning/uploadCaseInfo", "/v6/warning/uploadCaseInfo");
        // The app's test environment: its alarm-server address.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("test_key_for_alarm_assistance", true)
                .putString("test_alarm_assistance_url", alarmServer.url() + "/v2/warning/uploadCaseInfo")
                .putString("test_alarm_assistance_url_eps", alarmServer.url() + "/v6/warning/uploadCaseInfo")
                .commit();

        // A dial without a SIM (subId -1) and a dial of an ordinary number report nothing.
        Intent noSim = new Intent("oplus.action.phone.EMERGERCY_DIALING").putExtra("subId", -1).putExtra("number", "110");
        // This one uses the oppo-prefixed action and a non-emergency number, and together with the
        // SIM-less dial it must start no service within five rounds.
        Intent ordinary = new Intent("oppo.action.phone.EMERGERCY_DIALING").putExtra("subId", HostPhone.SUB_ID)
                .putExtra("number", "10086").putExtra("isFromUserAction", true);
        app.sendBroadcast(noSim);
        app.sendBroadcast(ordinary);
        for (int i = 0; i < 5; i++) {
            waitForBackgroundWork();
        }
        assertNull(shadowOf(app).getNextStartedService());

        dial(app, "110");
        HostPhone.fix(app, 39.9087, 116.3975);
        // Polls up to 300 rounds until the report result reaches net success, then expects exactly
        // one upload.
        for (int i = 0; i < 300 && ArtificialCustomerAlarmHelper.getReportResult("alarm") != ResultReportType.RESULT_REPORT_ALARM_ASSIST_NET_SUCCESS; i++) {
            waitForBackgroundWork();
        }
        assertEquals(1, alarmServer.uploads().size());
        UploadServer.Upload report = alarmServer.uploads().get(0);
        assertEquals("POST", report.method);
        JSONObject body = new JSONObject(report.body);
        // Only the presence of the two body fields is checked, not what they hold.
        assertTrue(body.getString("data").length() > 0);
        assertTrue(body.getString("aesKey").length() > 0);
        assertEquals(ResultReportType.RESULT_REPORT_ALARM_ASSIST_NET_SUCCESS, ArtificialCustomerAlarmHelper.getReportResult("alarm"));

        // The alarm server is down: the next emergency dial's location goes by SMS to the platform number.
        alarmServer.close();
        // The text goes out on the dial's SIM.
        ShadowSmsManager sms = shadowOf(app.getSystemService(SmsManager.class).createForSubscriptionId(HostPhone.SUB_ID));
        dial(app, "120");
        HostPhone.fix(app, 39.9100, 116.4000);
        for (int i = 0; i < 300 && sms.getLastSentTextMessageParams() == null; i++) {
            waitForBackgroundWork();
        }
        ShadowSmsManager.TextSmsParams text = sms.getLastSentTextMessageParams();
        assertNotNull("no SMS sent", text);
        assertEquals("1069000000002", text.getDestinationAddress());
        // Once the text is queued, the result already records the network failure; it changes to
        // SMS success only after the sent intent reports success.
        assertEquals(ResultReportType.RESULT_REPORT_ALARM_ASSIST_NET_FAIL, ArtificialCustomerAlarmHelper.getReportResult("alarm"));
        // The radio reports the SMS sent.
        text.getSentIntent().send(app, Activity.RESULT_OK, new Intent());
        waitForBackgroundWork();
        assertEquals(ResultReportType.RESULT_REPORT_ALARM_ASSIST_SMS_SUCCESS, ArtificialCustomerAlarmHelper.getReportResult("alarm"));
    }
}
