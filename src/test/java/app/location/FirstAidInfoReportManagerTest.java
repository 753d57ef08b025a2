/*
 * Drives the upload of the saved first-aid card through four rounds that share one saved card, one
 * SMS record and the test-mode setting. In the first round the card reaches the upload server; in
 * the second the server is closed and the card goes by SMS; in the third the network reports no
 * capabilities and the card goes by SMS without any request. In the fourth a card with a non-whole
 * height sends nothing, and only the corrected card is delivered. Requests reach a local
 * UploadServer through the JVM proxy properties set in setUp. Results arrive asynchronously, so
 * each round polls with waitUntil.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.oplus.sos.eldetor.data.EldeTorBean;
import com.oplus.sos.eldetor.data.MedicalAidCard;
import com.oplus.sos.eldetor.uitl.EldeTorPrefs;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostSmsManager;
import com.oplus.sos.host.HostStart;
import com.oplus.sos.utils.ArtificialCustomerAlarmHelper;
import com.oplus.sos.utils.DeviceInfoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import alarmreport.ResultReportType;
import server.UploadServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSmsManager.class)
public class FirstAidInfoReportManagerTest {
    private Application app;
    private UploadServer server;

    @Before
    public void setUp() throws Exception {
        HostKeyStore.install();
        HostPhone.setUp();
        app = RuntimeEnvironment.getApplication();
        // The server records each upload posted to this path, for the assertions below.
        server = new UploadServer("/aidCard/upload");
        // The phone's network takes the first-aid test host to the stand-in server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void tearDown() {
        server.close();
        // Clearing the proxy keeps later tests from sending their requests to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Polls up to 250 times with 20 ms pauses (about five seconds) and returns without failing on
     * timeout, leaving the assertions that follow to catch it. Idling the main looper each round
     * runs callbacks posted to the main thread.
     */
    private static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared; the loop carries on.
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper();
        }
    }

    private static ResultReportType medicalResult() {
        // Reads the result recorded for the "medical" report, which each round checks.
        return ArtificialCustomerAlarmHelper.getReportResult("medical");
    }

    @Test
    public void theSavedCardGoesToTheFirstAidServerAndBySmsWhenTheServerCannotBeReached() throws Exception {
        EldeTorBean saved = new EldeTorBean();
        saved.setName("Alex Chen");
        saved.setSex("female");
        saved.setBirthDate("19900101");
        saved.setBloodType("A+");
        saved.setHeight("170");
        saved.setAllergies("Penicillin");
        new EldeTorPrefs(app).saveEldeTor(saved);
        // The app's test-mode setting picks the test host, its key and its SMS number.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("test_key_for_first_aid_info", true).commit();
        // The call began 30 seconds ago; this value becomes callMillisTime in the card.
        ArtificialCustomerAlarmHelper.startTimeMillis = System.currentTimeMillis() - 30_000;

        FirstAidInfoReportManager.INSTANCE.setEmergencyInfo(1, "120");
        FirstAidInfoReportManager.INSTANCE.uploadMedicalData();
        waitUntil(() -> medicalResult() == ResultReportType.RESULT_REPORT_MEDICAL_INFO_NET_SUCCESS);

        assertEquals(1, server.uploads().size());
        UploadServer.Upload upload = server.uploads().get(0);
        assertEquals("/aidCard/upload", upload.path);
        JSONObject body = new JSONObject(upload.body);
        String data = body.optString("data");
        // The data field holds the Base64 ciphertext followed by the "%IV1%" marker.
        assertTrue(data, data.contains("%IV1%"));
        assertTrue(Base64.getDecoder().decode(body.optString("aesKey")).length > 0);
        // The card is AES-CTR encrypted, which keeps its length: the saved values, the phone's
        // number and the call are in it.
        MedicalAidCard expected = new MedicalAidCard();
        expected.setName("Alex Chen");
        expected.setGender("female");
        // The saved "A+" is expected split into blood type "A" and Rh "positive".
        expected.setBloodType("A");
        expected.setRhBloodType("positive");
        expected.setHeight("170");
        // The full birth date string goes into the birth-year field unchanged.
        expected.setBirthYear("19900101");
        expected.setAllergyDetail("Penicillin");
        expected.setVersion("1");
        expected.setChannelNo("3013");
        expected.setChannelName("Contoso");
        expected.setMobile("13700137000");
        expected.setDeviceAuid(DeviceInfoProvider.INSTANCE.getAuid());
        expected.setEmergencyNum("120");
        expected.setCallMillisTime(String.valueOf(ArtificialCustomerAlarmHelper.startTimeMillis));
        // Only this value's length matters to the check below, which holds as long as the upload's
        // send time has the same number of digits.
        expected.setSendMillisTime(String.valueOf(System.currentTimeMillis()));
        // Because CTR mode keeps the length, the ciphertext before the marker must be as long as
        // the UTF-8 JSON of the expected card; only lengths are compared, not contents.
        int cardLength = new Gson().toJson(expected).getBytes(StandardCharsets.UTF_8).length;
        assertEquals(cardLength, Base64.getDecoder().decode(data.substring(0, data.indexOf("%IV1%"))).length);
        assertTrue("a delivered card sends no SMS", HostSmsManager.sent().isEmpty());

        // With the server out of reach the card goes by SMS to the test number.
        server.close();
        FirstAidInfoReportManager.INSTANCE.uploadMedicalData();
        waitUntil(() -> !HostSmsManager.sent().isEmpty());
        // The failed request is recorded as NET_FAIL, and one SMS goes to the test number.
        assertEquals(ResultReportType.RESULT_REPORT_MEDICAL_INFO_NET_FAIL, medicalResult());
        assertEquals(1, HostSmsManager.sent().size());
        assertEquals("1069000000000", HostSmsManager.sent().get(0).destination);
        // The count is still 1, from the first round, since the closed server received nothing.
        assertEquals(1, server.uploads().size());

        // Without a working data network the card goes by SMS straight away.
        server = startAgain();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Empty capabilities make the active network look unusable, so no request is tried and the
        // second SMS follows.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        FirstAidInfoReportManager.INSTANCE.uploadMedicalData();
        waitUntil(() -> HostSmsManager.sent().size() == 2);
        assertEquals(2, HostSmsManager.sent().size());
        assertTrue(server.uploads().isEmpty());

        // A card whose height is no whole number cannot be put into the request: no empty body is
        // posted and taken for a delivery (nor can the SMS go, which needs the same number).
        HostPhone.setUp();
        // "1.70" is not a whole number, so this card cannot be put into the request.
        saved.setHeight("1.70");
        new EldeTorPrefs(app).saveEldeTor(saved);
        FirstAidInfoReportManager.INSTANCE.uploadMedicalData();
        HostStart.finish();
        saved.setHeight("170");
        new EldeTorPrefs(app).saveEldeTor(saved);
        FirstAidInfoReportManager.INSTANCE.uploadMedicalData();
        waitUntil(() -> medicalResult() == ResultReportType.RESULT_REPORT_MEDICAL_INFO_NET_SUCCESS);
        // The single upload on the new server comes from the corrected card; the bad card posted
        // nothing.
        assertEquals(1, server.uploads().size());
        assertTrue(server.uploads().get(0).body, new JSONObject(server.uploads().get(0).body).has("data"));
        // Still two SMS: the bad card sent none and the corrected card went over the network.
        assertEquals(2, HostSmsManager.sent().size());
    }

    private UploadServer startAgain() {
        try {
            UploadServer again = new UploadServer("/aidCard/upload");
            System.setProperty("http.proxyPort", String.valueOf(again.port()));
            return again;
        } catch (java.io.IOException e) {
            // Wraps the IOException so the helper can be called without a throws clause.
            throw new AssertionError(e);
        }
    }
}
