package com.oplus.sos.host;

import android.app.Application;
import android.content.Intent;

import com.heytap.msp.push.service.DataMessageCallbackService;

import earthquake.warning.EarthquakeSettingPref;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * The push platform's part: it delivers a data message from the app's server to the app's push
 * service, as the platform's push client does, and lets the service run. quake() writes the
 * earthquake server's message for one quake; subscribedPhoneAt() readies a phone to receive it.
 */
public final class HostPushPlatform {
    private HostPushPlatform() {
    }

    /**
     * A phone (HostPhone) whose user turned the earthquake warning on, with a location fix at a
     * place the geocoder (HostGeocoder) names.
     */
    public static void subscribedPhoneAt(double latitude, double longitude, String province, String city, String district) {
        HostPhone.setUp();
        new EarthquakeSettingPref().setWarningEnabled(true);
        HostGeocoder.place(latitude, longitude, province, city, district);
        HostPhone.fix(latitude, longitude);
    }

    /** Delivers one data message with the given content. */
    public static void deliver(String content) {
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(DataMessageCallbackService.ACTION_RECEIVE_DATA_MESSAGE)
                .setPackage(app.getPackageName())
                .putExtra(DataMessageCallbackService.EXTRA_CONTENT, content)
                .putExtra(DataMessageCallbackService.EXTRA_GLOBAL_ID, "g" + content.hashCode()));
        HostPhone.settle();
    }

    /**
     * The server's warning of the test channel (data type 1) for a quake 10 km deep that started
     * at startAt, with the server's policy (a warning is current for 300 s, a location fix for
     * 600 s).
     */
    public static String quake(long eventId, double magnitude, double latitude, double longitude, long startAt) {
        try {
            JSONObject data = new JSONObject().put("type", 1).put("eventId", eventId).put("update", 1)
                    .put("magnitude", magnitude).put("epicenter", "Test county").put("longitude", longitude)
                    .put("latitude", latitude).put("depth", 10).put("startAt", startAt).put("updateAt", startAt)
                    .put("policy", new JSONObject().put("uploadRange", 300).put("warningExpire", 300).put("locateExpire", 600));
            return new JSONObject().put("type", "earthquake").put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
