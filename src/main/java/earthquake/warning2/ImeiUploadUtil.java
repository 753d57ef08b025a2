package earthquake.warning2;

import android.content.Context;

import com.brivitor.sdk.utils.PreferencesHelper;
import com.oplus.earthquake.EarthquakeInit;
import com.oplus.sos.utils.BackgroundTaskUtils;
import com.oplus.sos.utils.LogUtil;

import earthquake.warning.EarthquakeSettingPref;
import sos.statistics.SosStatistics;

/**
 * Reports this device's earthquake-warning switch to the statistics service, which keys each
 * report by the device's identifiers, so the warning service knows how many devices take part:
 * once a day while the switch is on, and whenever the switch is found changed since the last
 * report. The last reported state and time live in brivitor_config.
 */
public class ImeiUploadUtil {
    private static final String TAG = "EQWaring_ImeiUploadUtil";
    private static final String KEY_LAST_STATE = "imei_upload_state";
    private static final String KEY_LAST_TIME = "imei_upload_time";
    private static final long UPLOAD_INTERVAL_MS = 24L * 60 * 60 * 1000;
    private static final int STATE_NONE = -1;
    private static final int STATE_OFF = 0;
    private static final int STATE_ON = 1;

    private ImeiUploadUtil() {
    }

    /**
     * At app start: reports a switch change made while the app was not running (by restore or
     * the settings provider).
     */
    public static void register() {
        retryUpload();
    }

    /**
     * The switch setting changed: reports the new state unless it was the last one reported.
     */
    public static void retryUpload() {
        BackgroundTaskUtils.getInstance().runInBackground(() -> {
            int state = currentState();
            if (state != lastState()) {
                upload(state);
            }
        });
    }

    /**
     * Daily report while the switch is on; a report made less than a day ago is not repeated.
     */
    public static void uploadImei() {
        BackgroundTaskUtils.getInstance().runInBackground(() -> {
            int state = currentState();
            long elapsed = System.currentTimeMillis() - PreferencesHelper.INSTANCE.getLong(KEY_LAST_TIME, 0L);
            if (state == lastState() && elapsed >= 0 && elapsed < UPLOAD_INTERVAL_MS) {
                LogUtil.logDebugTagged(TAG, "uploadImei, reported " + elapsed + " ms ago");
                return;
            }
            upload(state);
        });
    }

    /**
     * Reports the switch when it is on, as after a restore of the settings.
     */
    public static void uploadIfEnabled() {
        if (new EarthquakeSettingPref().isEarthquakeWarningOn()) {
            uploadImei();
        }
    }

    private static int currentState() {
        return new EarthquakeSettingPref().isEarthquakeWarningOn() ? STATE_ON : STATE_OFF;
    }

    private static int lastState() {
        return PreferencesHelper.INSTANCE.getInt(KEY_LAST_STATE, STATE_NONE);
    }

    private static void upload(int state) {
        Context context = EarthquakeInit.getApplicationContext();
        if (context == null) {
            LogUtil.logWarnTagged(TAG, "upload, context is null");
            return;
        }
        SosStatistics.trackEventWithIds(context, "05", "1508", "earthquake_switch",
                state == STATE_ON ? "on" : "off");
        PreferencesHelper.INSTANCE.putInt(KEY_LAST_STATE, state);
        PreferencesHelper.INSTANCE.putLong(KEY_LAST_TIME, System.currentTimeMillis());
        LogUtil.logInfoTagged(TAG, "uploaded switch state " + state);
    }
}
