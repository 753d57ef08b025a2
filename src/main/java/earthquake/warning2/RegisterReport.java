package earthquake.warning2;

import android.content.Context;

import com.oplus.earthquake.EarthquakeInit;

import java.util.HashMap;

import sos.statistics.SosStatistics;

/**
 * Statistics of the earthquake warning's push registration (category "05" of the earthquake
 * events): the result code of each registration, and how long the registration the user started
 * from the settings screen took and how it ended ("success", "fail", "fail_timeout",
 * "fail_exit").
 */
public class RegisterReport {
    private static final String CATEGORY = "05";
    private static final String EVENT_REGISTER_RESULT = "1506";
    private static final String EVENT_REGISTER_TIME = "1507";

    private RegisterReport() {
    }

    public static void reportRegisterResult(int code) {
        Context context = EarthquakeInit.getApplicationContext();
        if (context == null) {
            return;
        }
        SosStatistics.trackEventWithIds(context, CATEGORY, EVENT_REGISTER_RESULT,
                "register_result", String.valueOf(code));
    }

    /**
     * registerTime is in whole seconds.
     */
    public static void reportRegisterTime(String registerTime, String result) {
        Context context = EarthquakeInit.getApplicationContext();
        if (context == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("register_time", registerTime);
        map.put("result", result);
        SosStatistics.trackCommon(context, CATEGORY, EVENT_REGISTER_TIME, map);
    }
}
