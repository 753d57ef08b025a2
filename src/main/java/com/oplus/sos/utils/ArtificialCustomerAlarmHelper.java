/*
 * Sends an emergency location to an alarm-assistance service and records how each send went.
 * sendLocationFromNetwork encrypts contact, device, location and Wi-Fi data as JSON with a fresh
 * AES key, itself encrypted by EciesUtil, and returns a Volley POST request. If building fails or
 * the request gets an error response, the location goes by SMS through sendSmsWithLocation and
 * sendLocationFromSms as an RSA-encrypted binary payload. The license version decides the
 * coordinate mode, the endpoint and which Wi-Fi data is sent. Outcomes land in a shared static map
 * and in statistics timed from startTimeMillis.
 */
package com.oplus.sos.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import app.alarm.EpsExtraParam;
import app.alarm.EpsJsonUtils;
import app.location.LatLng;
import app.location.LocationRecord;
import app.location.MedicalInfoResponse;
import app.location.SmsDataSender;
import app.location.SosLocationReporter;

import alarmreport.ResultReport;
import alarmreport.ResultReportType;

import com.oplus.sos.SOSHelperApp;
import com.oplus.sos.mms.SendStatusReceiver;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import sos.statistics.SosStatistics;

public class ArtificialCustomerAlarmHelper {
    private static final String TAG = "ArtificialCustomerFunctionAlarmAssistance";
    private static final String CHANNEL_NO = "3013";
    private static final String NATION_CODE = "3166-2:CN";
    private static final String CHANNEL_NAME = "ACME";
    private static final String CLIENT_VERSION = "1.0.0";
    /**
     * Key under which both Volley listeners store the latest network send outcome in resultMap.
     */
    private static final String RESULT_REPORT_ALARM_SEND = "alarm";

    /**
     * Latest outcome per key, shared by all callers; written only through putReportResult.
     */
    private static Map<String, ResultReportType> resultMap = new HashMap<>();

    /**
     * Reference point for the send_time statistic; if left at 0, send_time counts seconds since
     * the epoch.
     */
    public static long startTimeMillis = 0;

    private static void reportNetworkFailure(ResultReportType type, VolleyError error) {
        reportFailureDetail(type, error);
    }

    private static void reportNetworkSuccess(ResultReportType type, JSONObject response) {
        reportSuccessDetail(type, response);
    }

    /**
     * Mode 1 (WGS-84 coordinates) once the statement is agreed, otherwise mode 2 (GCJ-02); also
     * written into the device extras.
     */
    public static int getReportMode() {
        if (isEpsStatementAgreed()) return 1;
        return 2;
    }

    /**
     * Only called when the statement is agreed; adds model, provider code, mode, accuracy and
     * location time through EpsJsonUtils, with a null model sent as "".
     */
    private static void putDeviceInfo(JSONObject jsonObject, LocationRecord location, long locationTime) {
        int providerCode = EpsJsonUtils.mapProviderToCode(location.getProvider());
        int mode = getReportMode();
        double accuracy = location.getAccuracy();
        String brand = Build.MODEL;
        if (brand == null) {
            brand = "";
        }
        EpsExtraParam extraParam = new EpsExtraParam(brand, providerCode, mode, accuracy, locationTime);
        EpsJsonUtils.writeToJson(extraParam, jsonObject);
    }

    /**
     * Only mode 2 has a fallback: a missing GCJ-02 point is converted from the WGS-84 point. A
     * missing mode-1 point, or both points missing, yields null.
     */
    private static LatLng getLocationOrTransform(LocationRecord record, int mode) {
        LatLng point = record.getPoint(mode);
        if (point == null && mode == 2) {
            LogUtil.logDebugTagged(TAG, "getLocationOrTransform gcj02 is null");
            LatLng wgs = record.getPoint(1);
            if (wgs != null) {
                point = CoordinateTransformUtils.wgs84ToGcj02(wgs);
                LogUtil.logDebugTagged(TAG, "getLocationOrTransform transformFromWGSToGCJ");
            }
        }
        return point;
    }

    /**
     * Returns an unsent request, or null after falling back to SMS when building fails; recipients
     * goes out as "mobile" and recipientCountryIso as "emergencyNum".
     */
    public static JsonObjectRequest sendLocationFromNetwork(Context context, LocationRecord location, String recipients, String recipientCountryIso, long locationTime) {
        LogUtil.logInfoTagged(TAG, "sendEmergencyCallLocationFromNetwork");
        JSONObject params = new JSONObject();
        JSONObject requestObject = new JSONObject();
        String uuid = DeviceInfoProvider.INSTANCE.getAuid();
        try {
            params.put("nationCode", NATION_CODE);
            params.put("mobilePrefix", "86");
            params.put("mobile", recipients);
            params.put("emergencyNum", recipientCountryIso);
            params.put("channelName", CHANNEL_NAME);
            params.put("deviceId", uuid);
            params.put("channelNo", CHANNEL_NO);
            params.put("clientVersion", CLIENT_VERSION);
            JSONArray jsonArray = new JSONArray();
            JSONObject mode = new JSONObject();
            mode.put("mode", 1);
            // Without a point the entry keeps only mode and gmtCreated; gmtCreated is the current
            // time, not locationTime.
            LatLng point = getLocationOrTransform(location, getReportMode());
            if (point != null) {
                mode.put("longtitude", point.getLongitude());
                mode.put("latitude", point.getLatitude());
            }
            mode.put("gmtCreated", System.currentTimeMillis());
            jsonArray.put(mode);
            params.put("locationList", jsonArray);
            JSONObject network = new JSONObject();
            String data;
            // Agreed users send the full Wi-Fi scan info plus device extras; others send only
            // BSSIDs.
            if (isEpsStatementAgreed()) {
                data = DeviceInfoProvider.INSTANCE.getWifiScanInfo();
                putDeviceInfo(params, location, locationTime);
            } else {
                data = DeviceInfoProvider.INSTANCE.getWifiBssids();
            }
            network.put("macs", data);
            params.put("netLocation", network);
            LogUtil.logDebugTagged(TAG, " WifiData is Empty=" + TextUtils.isEmpty(data));

            // A new AES key per call encrypts the payload, and the key is sealed by EciesUtil
            // under the embedded public key string, so the server needs both "data" and "aesKey".
            String key = AesEncryptUtils.generateAesKey();
            String encryptedData = AesEncryptUtils.encrypt(key, params.toString());
            String encryptedKey = EciesUtil.INSTANCE.encrypt(key, "COOD6qEEEtwBCs8BCj10eXBlLmdvb2dsZWFwaXMuY29tL2dvb2dsZS5jcnlwdG8udGluay5FY2llc0FlYWRIa2RmUHVibGljS2V5EosBEkQKBAgCEAMSOhI4CjB0eXBlLmdvb2dsZWFwaXMuY29tL2dvb2dsZS5jcnlwdG8udGluay5BZXNHY21LZXkSAhAQGAEYARogAK9S6tacJS1XJiOsVuPaUld6u/lQgEVKMFDi6I5JsEgiIQCQIG4pYWAajL7B8Y1WZd9d0x8nFy99OwWmpfsK7wFIgxgDEAEY44PqoQQgAQ==");
            requestObject.put("data", encryptedData);
            requestObject.put("aesKey", encryptedKey);
            requestObject.put("channelNo", CHANNEL_NO);
        } catch (Exception e) {
            // On failure nothing is posted: the location goes by SMS instead and null is returned.
            LogUtil.logErrorTagged(
                    TAG,
                    "sendEmergencyCallLocationFromNetwork : " + e);
            retryLocationBySms(context, location, locationTime);
            return null;
        }
        // The retry runnable is captured here and runs only from the error listener.
        return buildNetworkRequest(requestObject, getUploadUrl(), () -> retryLocationBySms(context, location, locationTime));
    }

    /**
     * Uses the reporter's current subscription and session, with flag 1 and priority 2, which
     * sendLocationFromSms packs into one byte as (2<<2)|1 = 9.
     */
    private static void retryLocationBySms(Context context, LocationRecord location, long locationTime) {
        sendSmsWithLocation(context, SosLocationReporter.getInstance().getSubId(), location, SosLocationReporter.getInstance().getSessionId(), locationTime, 1, 2);
    }

    /**
     * Both listeners store the outcome under "alarm" before reporting statistics; the error
     * listener then runs the retry when one is given.
     */
    private static JsonObjectRequest buildNetworkRequest(JSONObject request, String url, Runnable retryRunnable) {
        LogUtil.logInfoTagged(TAG,
                "ArtificialCustomerServiceUtils, begins to send locationData via network.");
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.logDebugTagged(TAG, "ArtificialCustomerServiceUtils, send locationData via network success : " + response);
                ResultReportType type = ResultReportType.RESULT_REPORT_ALARM_ASSIST_NET_SUCCESS;
                putReportResult(RESULT_REPORT_ALARM_SEND, type);
                reportNetworkSuccess(type, response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.logDebugTagged(TAG,
                        "ArtificialCustomerServiceUtils, send locationData via network failed." + error);
                ResultReportType type = ResultReportType.RESULT_REPORT_ALARM_ASSIST_NET_FAIL;
                // Recording the failure first keeps getReportResult accurate even if the SMS
                // fallback fails.
                putReportResult(RESULT_REPORT_ALARM_SEND, type);
                reportNetworkFailure(type, error);
                if (retryRunnable != null) {
                    retryRunnable.run();
                }
            }
        };
        // The request is only built here; nothing in this method adds it to a queue.
        return new JsonObjectRequest(Request.Method.POST, url, request, listener, errorListener);
    }

    /**
     * The test-environment flag overrides everything; otherwise the agreement picks the v6 or v2
     * endpoint.
     */
    private static String getUploadUrl() {
        String url;
        if (SOSUtils.isAlarmAssistanceTestEnvOn()) {
            url = AssistanceUrlUtils.getTestAssistanceUrl(isEpsStatementAgreed());
        } else {
            if (isEpsStatementAgreed()) {
                LogUtil.logDebugTagged(TAG, "isAgreeEPSStatement true");
                url = "https://disaster.example/v6/warning/uploadCaseInfo";
            } else {
                LogUtil.logDebugTagged(TAG, "isAgreeEPSStatement false");
                url = "https://disaster.example/v2/warning/uploadCaseInfo";
            }
        }
        return url;
    }

    public static boolean isEpsStatementAgreed() {
        // For example, version 1 means not agreed: mode 2, the v2 endpoint and BSSIDs only.
        return LicensePolicy.INSTANCE.getAlarmAssistanceVersion() >= 2;
    }

    /**
     * An unknown key, a null map or any lookup exception all give RESULT_REPORT_DEFAULT.
     */
    public static ResultReportType getReportResult(String s) {
        try {
            if (resultMap != null) {
                if (resultMap.get(s) == null) {
                    return ResultReportType.RESULT_REPORT_DEFAULT;
                } else {
                    return resultMap.get(s);
                }
            }
        } catch (Exception e) {
            LogUtil.logErrorTagged(TAG, "reportResultMapGetValue.e = " + e.getMessage());
        }
        return ResultReportType.RESULT_REPORT_DEFAULT;
    }

    /**
     * Synchronized so concurrent listener callbacks do not corrupt the map; a null map is
     * recreated first.
     */
    public static synchronized void putReportResult(String s, ResultReportType type) {
        if (resultMap == null) {
            resultMap = new HashMap<>();
        }
        resultMap.put(s, type);
    }

    /**
     * 通过短信发送紧急求助位置信息
     * @param recipientCountryIso 紧急号码
     */
    public static void sendLocationFromSms(Context context, int simSlot, double latitude, double longitude, String recipientCountryIso,long locationTime,int flag,int priority) {
        // Builds a binary payload, RSA-encrypts it, prefixes three fixed header bytes and sends it
        // as data SMS; any failure is logged and nothing is sent.
        LogUtil.logInfoTagged(TAG, "sendEmergencyCallLocationFromSms");
        try {
            ByteBuffer headerBuffer = ByteBuffer.allocate(3);
            headerBuffer.put((byte) 0x06);
            headerBuffer.put((byte) 0x0D);
            headerBuffer.put((byte) 0x03);
            byte[] smsHeader = headerBuffer.array();
            // 上行payload(包含地址和时间)：
            ByteBuffer locationBuffer = ByteBuffer.allocate(32 + 85);
            // 不含区号的紧急求助号码
            short emergencyNumber = Short.parseShort(SOSUtils.getEmergencyNumberWithoutAreaCode(recipientCountryIso));
            // 紧急求助拨号的区号
            short areaCode;
            // Empty area code becomes 0; one leading '0' is stripped, so "010" becomes 10.
            // Non-digits or values above 32767 make parseShort throw.
            String areaCodeSource = SOSUtils.getEmergencyNumberAreaCode(recipientCountryIso);
            if (TextUtils.isEmpty(areaCodeSource)) {
                areaCode = 0;
            } else {
                if (areaCodeSource.charAt(0) == '0') {
                    areaCodeSource = areaCodeSource.substring(1);
                }
                areaCode = Short.parseShort(areaCodeSource);
            }
            // Payload fields take 2+2+8+8+8+1+1 = 30 bytes of the 117 allocated; array() returns
            // all 117, so the zero tail is encrypted too.
            locationBuffer.putShort(emergencyNumber);
            locationBuffer.putShort(areaCode);
            // Coordinates are scaled to 6 decimals before being written as 8-byte doubles.
            locationBuffer.putDouble(SOSUtils.formatDecimalScale(latitude, 6));
            locationBuffer.putDouble(SOSUtils.formatDecimalScale(longitude, 6));
            long timestamp = System.currentTimeMillis();
            // 高位为定位时间(秒)，低14位为定位距今的秒数
            long timestampFirst32 = (locationTime / 1000) << 14;
            long timestampLast15 = (timestamp - locationTime) / 1000;
            locationBuffer.putLong(timestampLast15 | timestampFirst32); // 8byte

            // Priority sits above bit 2 and flag in the low two bits, so flag must stay below 4;
            // priority 2 and flag 1 give 9.
            int flags = (priority << 2) | flag;
            locationBuffer.put((byte) flags); // 1byte
            int slotId = DeviceInfoProvider.INSTANCE.nextIndex(simSlot);
            locationBuffer.put((byte) slotId); // 1byte

            // 使用RSA公钥加密payload
            byte[] rsaEncryptedLocationArr = RsaEncryptor2.encryptWithPublicKey(locationBuffer.array(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCmIWkvF5mRymdyOpd3UMDD9Ke+Rsj/qkSh3AGGg4b5g7EwRTeUl7wK7jOrazrweexrokRF76bMymm8rrJ5iR9mTj+DCQ5rMWg6X8jsJNWHmT/Sc78Z+IZzHlM5hB4y2KX0uzfxsHCd80tItyywo9m7i8zhr4IYvuy2xQsx5kvv3wIDAQAB");
            LogUtil.logDebugTagged(TAG,
                    "areaCode =" + areaCode + " simSlot=" + slotId);

            // Room for 3 header bytes plus 128 bytes of ciphertext; a longer ciphertext makes put
            // throw, which the catch below logs.
            ByteBuffer buffer = ByteBuffer.allocate(16 + 115);
            buffer.put(smsHeader);
            buffer.put(rsaEncryptedLocationArr);
            byte[] smsBodyByteArray = buffer.array();

            // The SMS goes to the platform number; the emergency number travels only inside the
            // encrypted payload.
            String smsRecipient = SOSUtils.getSmsPlatformNumber(context);

            Intent sentIntent = new Intent("com.oppo.sos.receiver.SendStatusReceiver.SMS_SENT", null, context,
                    SendStatusReceiver.class);
            sentIntent.putExtra("message_send_is_from_alarm_assistance", true);
            LogUtil.logDebugTagged(TAG,
                    "ArtificialCustomerServiceUtils, begins to send locationData via sms.");

            SmsDataSender.sendSmsData(smsBodyByteArray, simSlot, 1, smsRecipient, context);
        } catch (Exception e) {
            // Parse, encryption and overflow errors all end here, with no further fallback.
            LogUtil.logDebugTagged(TAG, "sendEmergencyCallLocationFromSms : e = " + e);
        }
    }

    /**
     * Always uses mode 2, converting from WGS-84 if needed, unlike the network path; with no
     * usable point nothing is sent.
     */
    public static void sendSmsWithLocation(Context context, int subId, LocationRecord location,String sessionId, long locationTime,int flag,int priority) {
        LatLng point = getLocationOrTransform(location, 2);
        if (point == null) {
            LogUtil.logWarnTagged(TAG, "sendEmergencyCallLocationFromSms error: location is null");
            return;
        }
        double latitude = point.getLatitude();
        double longitude = point.getLongitude();
        sendLocationFromSms(context, subId, latitude, longitude, sessionId, locationTime,flag,priority);
    }

    /**
     * The service provider is passed second, so it lands under "service_provider_used", while
     * detail lands under "response_msg".
     */
    private static void reportStatistics(ResultReportType type, String detail) {
        reportUserActionStatistics(
                type, SosStatistics.getServiceProvider(LicensePolicy.INSTANCE.getAlarmAssistanceVersion()), detail);
    }

    private static void reportFailureDetail(ResultReportType type, VolleyError error) {
        // The HTTP status code when the server answered; for errors with no response, such as
        // timeouts, it is null and response_msg is omitted.
        String errorCode = (error != null && error.networkResponse != null) ?
                String.valueOf(error.networkResponse.statusCode) : null;
        reportStatistics(type, errorCode);
    }

    private static void reportSuccessDetail(ResultReportType type, JSONObject response) {
        MedicalInfoResponse medicalInfo = MedicalInfoResponse.fromJson(response);
        // Success reports the body; otherwise the detail is "<responseCode>,<errorMsg>".
        String detail = medicalInfo.isSuccess()
                ? medicalInfo.getBody()
                : medicalInfo.getResponseCode() + "," + medicalInfo.getErrorMsg();
        reportStatistics(type, detail);
    }

    /**
     * Reports only the base fields, with neither service_provider_used nor response_msg.
     */
    public static void reportStatus(ResultReportType type) {
        reportUserActionStatistics(type, null, null);
    }

    /**
     * ResultReport derives the event code, channel and success text from the type; if any is empty
     * nothing is tracked.
     */
    public static void reportUserActionStatistics(ResultReportType report, String detail, String messageProvider) {
        ResultReport resultReport = new ResultReport(report);
        String sendResult = resultReport.getSuccess();
        String channel = resultReport.getChannel();
        String eventId = resultReport.getCode();
        LogUtil.logDebugTagged(TAG,
                "userActionStatisticsAlarmSendInfo,channel="+channel+",sendResult="+sendResult + " type=" +report);

        // 只有在eventId、channel和sendResult都不为空时，才执行后续的上报操作，否则直接return
        if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(channel) || TextUtils.isEmpty(sendResult)) {
            LogUtil.logErrorTagged(TAG, " userActionStatisticsAlarmSendInfo ," +
                    "eventId or channel or sendResult is empty");
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("send_result", sendResult);
        map.put("send_channel", channel);
        // Whole seconds since startTimeMillis, truncated: 12,500 ms gives "12".
        String time = String.valueOf((System.currentTimeMillis() - startTimeMillis) / 1000);
        map.put("send_time", time);

        if (detail != null) {
            map.put("service_provider_used", detail);
        }
        if (messageProvider != null) {
            map.put("response_msg", messageProvider);
        }
        map.put("send_mode", SosStatistics.getWorkModeName());
        // Recorded as "true" or "false" from the telephony manager at reporting time.
        map.put("current_call_status", String.valueOf(SosLocationReporter.getInstance().telephonyInterfaceManager.isInCall()));
        SosStatistics.trackCommon(SOSHelperApp.getInstance(), "04", eventId, map);
    }
}
