/*
 * Static helpers for the earthquake warning feature. They switch the feature on and off through
 * push registration and a recurring NTP sync job. They derive local shaking intensity and alert
 * volume from a quake's magnitude and the stored device location, and correct the clock with a
 * stored NTP offset when automatic time is off. They also fetch a signature list over Volley into
 * preferences, post or remove a recommendation notification, and send statistics events. Most
 * shared state lives in PreferencesHelper under fixed keys such as latitude, longitude,
 * ntp_sync_time_offset and the gov_signature keys; a test flag switches between the normal keys
 * and their _for_test twins.
 */
package com.oplus.earthquake.utils;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothHeadset;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brivitor.sdk.common.QuakeManager;
import com.brivitor.sdk.utils.CalcCountdown;
import com.brivitor.sdk.utils.PreferencesHelper;
import com.brivitor.sdk.utils.Utils;
import com.oplus.earthquake.EarthquakeInit;
import com.oplus.earthquake.data.EQConstants;
import com.oplus.earthquake.data.EQWarningInfoCache;
import com.oplus.earthquake.data.EarthquakeInfoData;
import com.oplus.earthquake.data.PushAppAdapter;
import com.oplus.earthquake.receiver.HeadsetReceiver;
import com.oplus.earthquake.service.NTPSyncJobService;
import com.oplus.sos.utils.AddonSupportApiManager;
import com.oplus.sos.utils.BackgroundTaskUtils;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.ReceiverCompat;

import satellite.AppContextHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import notification.NotificationHelper;
import notification.NotificationInfo;

import earthquake.warning.EarthquakeSettingPref;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import satellite.BuildFlags;

import resources.AppStrings;

import org.json.JSONException;
import org.json.JSONObject;

import sos.statistics.SosStatistics;

import app.push.PushUtils;

public class EQWarningUtils {
    
    /**
     * Delay choices for requireNtpSync. The values do not follow the order of the delays: WEEK is
     * 0, DAY is 1 and SECONDS is 2.
     */
    public static final int REQUEST_AFTER_DAY = 1;
    public static final int REQUEST_AFTER_SECONDS = 2;
    public static final int REQUEST_AFTER_WEEK = 0;
    private static final String TAG = "EQWaring_EQWarningUtils";
    /**
     * Created lazily and then reused by requestGovSignatureData, whose synchronized modifier keeps
     * two threads from each creating a queue.
     */
    private static RequestQueue sGovSignatureQueue;

    /**
     * Returns null instead of throwing when Gson rejects the text, so every caller must null-check
     * the result.
     */
    public static <T> T changeGsonToBean(String str, Class<T> cls) {
        try {
            return new Gson().fromJson(str, cls);
        } catch (JsonParseException error) {
            Log.d(TAG, "changeGsonToBean : e = " + error.getMessage());
            return null;
        }
    }

    /**
     * Prefers the live intensity from QuakeManager; only when that is null or not positive does it
     * compute one from the cached quake and the stored location. Returns -1 when the cache, its
     * data bean or the location is missing, otherwise the volume that
     * Utils.configVolumeWithoutHeadset picks for the intensity.
     */
    public static int changeVolue() {
        float intensity = 0;
        if (QuakeManager.INSTANCE.getCurIntensity() != null && QuakeManager.INSTANCE.getCurIntensity() > 0) {
            LogUtil.logInfoTagged(TAG, " changeVolue get intensity from EarthquakeEntity.");
            intensity = QuakeManager.INSTANCE.getCurIntensity();
        } else {
            LogUtil.logInfoTagged(TAG, " changeVolue , get intensity from cache data.");
            EarthquakeInfoData eqData = EQWarningInfoCache.getInstance().getEarthquakeInfoData();
            if (eqData == null) {
                return -1;
            }
            EarthquakeInfoData.DataBean eqDataBean = eqData.getData();
            if (eqDataBean == null) {
                return -1;
            }
            float curLatitude = PreferencesHelper.INSTANCE.getFloat("latitude", 0f);
            float curLongitude = PreferencesHelper.INSTANCE.getFloat("longitude", 0f);
            // A latitude or longitude of exactly 0 means the location was never stored, since 0f
            // is the default read above. A real point on the equator or prime meridian is treated
            // the same way.
            if (curLatitude == 0 || curLongitude == 0) {
                return -1;
            }
            intensity = getIntensity(eqDataBean.getMagnitude(), curLatitude, curLongitude, eqDataBean.getLatitude(), eqDataBean.getLongitude());
        }
        LogUtil.logInfoTagged(TAG, " changeVolue intensity=" + intensity);
        return Utils.configVolumeWithoutHeadset(intensity);
    }

    public static void closeEarthquakeWarning() {
        unRegisterPushMessage(PushAppAdapter.getInstance());
        removeNtpSync();
    }

    /**
     * Returns an empty string if DateFormat throws, for example on a bad pattern, so callers
     * always get a non-null string.
     */
    public static String formatTime(long time, String dateFormat) {
        String timeStr;
        try {
            timeStr = DateFormat.format(dateFormat, time).toString();
        } catch (Exception e) {
            LogUtil.logErrorTagged(TAG, "formatTime error, " + e);
            timeStr = "";
        }
        LogUtil.logDebugTagged(TAG, "formatTime = " + timeStr);
        return timeStr;
    }

    /**
     * Returns 0 when the package is not installed. The int versionCode from PackageInfo is widened
     * to long.
     */
    public static long getAPPVersionCode(String packageName) {
        long versionCode = 0;
        Context ctx = EarthquakeInit.getApplicationContext();
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "No WeatherService");
        }
        return versionCode;
    }

    /**
     * Returns null when the package is not installed, unlike getAPPVersionCode, which falls back
     * to 0.
     */
    public static String getAPPVersionName(String packageName) {
        String versionName = null;
        Context ctx = EarthquakeInit.getApplicationContext();
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "No WeatherService");
        }

        return versionName;
    }

    /**
     * Upper-cases the country of the default locale, for example "us" becomes "US". An empty
     * country stays empty, and "CN" is used only when there is no default locale.
     */
    public static String getCountry() {
        String str;
        Locale curLocale = Locale.getDefault();
        if (curLocale != null) {
            str = curLocale.getCountry();
            if (!TextUtils.isEmpty(str)) {
                str = str.toUpperCase(curLocale);
            }
        } else {
            str = "CN";
        }
        return str;
    }

    /**
     * Joins city and county with no separator, so an empty city gives just the county. Returns ""
     * when either stored coordinate is 0, even if the city and county are set.
     */
    public static String getCurrentLocation() {
        LogUtil.logDebugTagged(TAG, "getCurrentLocation");
        float curLatitude = PreferencesHelper.INSTANCE.getFloat("latitude", 0f);
        float curLongitude = PreferencesHelper.INSTANCE.getFloat("longitude", 0f);
        String curCity = PreferencesHelper.INSTANCE.getString("city", "");
        String curCounty = PreferencesHelper.INSTANCE.getString("county", "");
        if (curLatitude == 0 || curLongitude == 0) {
            LogUtil.logInfoTagged(TAG, "getCurrentLocation,invalid current latitude and longitude.");
            return "";
        }
        return curCity + curCounty;
    }

    /**
     * Only the width in pixels of the default display is returned, not a full resolution.
     */
    public static int getCurrentResolution() {
        WindowManager wm = (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    /**
     * The NTP offset is added only when the auto_time system setting reads 0, that is when
     * automatic network time is off. Example: system time 1,000,000 ms with a stored offset of
     * 5,000 gives 1,005,000. If the setting is missing, the raw system time is returned.
     */
    public static long getCurrentTime() {
        long currentTime = System.currentTimeMillis();
        try {
            if (Settings.System.getInt(EarthquakeInit.getApplicationContext().getContentResolver(), 
                        "auto_time") == 0) {
                currentTime = PreferencesHelper.INSTANCE.getLong("ntp_sync_time_offset", 0L) + currentTime;
            }
        } catch (Settings.SettingNotFoundException e) {
            Log.i(TAG, "getCurrentTime SettingNotFoundException");
        }
        return currentTime;
    }

    /**
     * Builds, but does not queue, a POST that sends the locally stored signature version. The test
     * flag picks both the URL and the preference keys, so test and normal data never overwrite
     * each other.
     */
    private static JsonObjectRequest getGovSignatureRequest() {
        final boolean isForTest = EarthquakeSettingPref.isSupported();
        JSONObject jsonObject = new JSONObject();
        int localGovSignatureVersion = 0;
        if (!isForTest) {
            localGovSignatureVersion = PreferencesHelper.INSTANCE.getInt("gov_signature_version", 0);
        } else {
            localGovSignatureVersion = PreferencesHelper.INSTANCE.getInt("gov_signature_version_for_test", 0);
        }
        try {
            jsonObject.put("version", localGovSignatureVersion);
        } catch (Exception e) {
            Log.e(TAG, "getGovSignatureRequest e = " + e.getMessage());
        }
        // The listener runs later on Volley's response thread and stores the result under the keys
        // matching the isForTest value captured when the request was built.
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, EQConstants.getGovSignatureUrl(isForTest), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws JSONException when "body" is absent, which is caught below
                    // and leaves the stored data unchanged.
                    String bodyStr = response.getString("body");
                    // An empty body or the literal text "null" means there is nothing to store, so
                    // the old list and version stay. A body that is present but lacks a field
                    // still gets stored, as content "" or version 0, because the helper methods
                    // fall back to those values.
                    if (!TextUtils.isEmpty(bodyStr) && !"null".equals(bodyStr)) {
                        String content = getJsonStringValue("content", bodyStr);
                        int version = getJsonIntegerValue("version", bodyStr);
                        if (!isForTest) {
                            PreferencesHelper.INSTANCE.putString("gov_signature_list_key", content);
                            PreferencesHelper.INSTANCE.putInt("gov_signature_version", version);
                        } else {
                            PreferencesHelper.INSTANCE.putString("gov_signature_list_key_for_test", content);
                            PreferencesHelper.INSTANCE.putInt("gov_signature_version_for_test", version);
                        }
                    }
                } catch (JSONException error) {
                    Log.e(TAG, "getGovSignatureRequest onResponse : e = " + error.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "getGovSignatureRequest onErrorResponse: volleyError = " + volleyError);
            }
        });
        return jr;
    }

    /**
     * Converts the two coordinate pairs into a distance with CalcCountdown.distance, then turns
     * magnitude and distance into an intensity with CalcCountdown.getIntensity.
     */
    public static float getIntensity(float magnitude, float curLatitude, float curLongitude, float latitude, float longitude) {
        return CalcCountdown.getIntensity(magnitude, CalcCountdown.distance(curLatitude, curLongitude, latitude, longitude));
    }

    /**
     * Returns 0 for bad JSON, a missing key or a non-integer value, so a real 0 cannot be told
     * apart from a failure.
     */
    public static int getJsonIntegerValue(String key, String jsonMsg) {
        int value;
        try {
            value = new JSONObject(jsonMsg).getInt(key);
        } catch (JSONException e) {
            Log.d(TAG, "getJsonIntegerValue : e = " + e.getMessage());
            value = 0;
        }
        return value;
    }

    /**
     * Returns "" for bad JSON or a missing key, so callers cannot tell an empty value from a
     * failure.
     */
    public static String getJsonStringValue(String key, String jsonMsg) {
        String value;
        try {
            value = new JSONObject(jsonMsg).getString(key);
        } catch (JSONException e) {
            Log.d(TAG, "getJsonStringValue : e = " + e.getMessage());
            value = "";
        }

        return value;
    }

    /**
     * Upper-cases the language code, so "en" becomes "EN". "ZH" is used only when there is no
     * default locale.
     */
    private static String getLanguage() {
        String language = "ZH";
        Locale curLocal = Locale.getDefault();
        if (curLocal != null) {
            language = curLocal.getLanguage();
            if (!TextUtils.isEmpty(language)) {
                language = language.toUpperCase(curLocal);
            }
        }
        return language;
    }

    /**
     * Joins language and country with a hyphen, for example "EN-US". "FIL" matches
     * case-insensitively and is replaced by a lowercase "tl", so a Filipino locale in the
     * Philippines gives "tl-PH".
     */
    public static String getLocale() {
        String llx = getLanguage();
        if (llx.equalsIgnoreCase("fil")) {
            llx = "tl";
        }
        return llx + "-" + getCountry();
    }

    /**
     * Falls back to "V3.0.0" when the system property is empty. The property value is read without
     * a null check.
     */
    public static String getOSVersion() {
        String softwareVersion = AddonSupportApiManager.getSystemPropertyString("ro.build.version.opporom");
        if (softwareVersion.length() == 0) {
            softwareVersion = "V3.0.0";
        }
        return softwareVersion;
    }

    /**
     * Maps intensity to a level from 1 to 4: below 3 gives 1, 3 up to 5 gives 2, 5 up to 7 gives
     * 3, and 7 or more gives 4. Example: 4.5 gives 2. The final -1 is reached only for NaN,
     * because every comparison with NaN is false.
     */
    public static int getShockLevel(float intensity) {
        if (intensity < 3) {
            return 1;
        }
        if (intensity >= 3 && intensity < 5) {
            return 2;
        }
        if (intensity >= 5 && intensity < 7) {
            return 3;
        }
        if (intensity >= 7) {
            return 4;
        }
        return -1;
    }

    /**
     * Finds the first text between <key> and </key> with a lazy match, so "<a>1</a><a>2</a>" gives
     * "1". The key goes into the pattern unquoted, so regex characters in it act as regex syntax.
     * Since '.' does not cross line breaks, a value spanning lines is not found. Returns null when
     * nothing matches.
     */
    public static String getTargetKeyString(String key, String msg) {
        Pattern datePattern = Pattern.compile("<" + key + ">(.*?)</" + key + ">");
        Matcher matcher = datePattern.matcher(msg);
        String dateString = null;
        // group(1) is never null after a successful find, so the loop ends at the first match.
        while (matcher.find()) {
            dateString = matcher.group(1);
            if (dateString != null) {
                break;
            }
        }
        return dateString;
    }

    /**
     * Compares the full class name of the top activity in the most recent task with the given
     * name. Returns false for a null context, an empty name or an empty task list.
     */
    public static boolean isActivityForeground(Context context, String name) {
        Log.i(TAG, "isActivityForeground.");
        boolean isForeground = false;
        if (context == null || TextUtils.isEmpty(name)) {
            return false;
        }
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0 && name.equals(list.get(0).topActivity.getClassName())) {
            isForeground = true;
        }
        return isForeground;
    }

    /**
     * True only if the package exists and is enabled. Any exception, including a missing package,
     * counts as not installed.
     */
    public static boolean isApkInstalled(Context context, String packageName) {
        ApplicationInfo pi = null;
        try {
            pi = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            Log.d(TAG, "isApkInstalled : e = " + e.getMessage());
        }
        boolean isInstalled = pi != null && pi.enabled  ? true : false;
        Log.i(TAG, "isApkInstalled : " + isInstalled);
        return isInstalled;
    }
    
    public static boolean isDataServiceEnable(Context context) {
        return isApkInstalled(context, "com.coloros.sceneservice");
    }

    /**
     * Reads the flag that saveEQWarningRecommendPositionDelete sets after the user removes the
     * recommendation notification. It defaults to false, so the notification is shown until that
     * happens.
     */
    public static boolean isEQWarningRecommendPositionDeleted(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isDeleted = prefs.getBoolean("eq_recommend_position_deleted_key", false);
        LogUtil.logDebugTagged(TAG, "isEQWarningRecommendPositionDeleted, isDeleted = " + isDeleted);
        return isDeleted;
    }

    public static boolean isForegroundUserProcess() {
        return AddonSupportApiManager.isForegroundUserProcess();
    }

    /**
     * Paired with closeEarthquakeWarning. It registers for push, then schedules an NTP sync about
     * one second out so the time offset is refreshed soon after the feature is turned on.
     */
    public static void openEarthquakeWarning(PushAppAdapter appAdapter) {
        registerPushMessage(appAdapter);
        requireNtpSync(REQUEST_AFTER_SECONDS);
    }

    /**
     * Listens for both wired headset plugging and Bluetooth headset connection changes.
     * unRegisterHeadsetReceiver must later be given the same receiver instance.
     */
    public static void registerHeadsetReceiver(Context context, HeadsetReceiver receiver) {
        LogUtil.logInfoTagged(TAG, " registerHeadsetReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        ReceiverCompat.registerReceiverWithFlags(context, receiver, filter, true);
    }

    /**
     * Push is initialised with the application context before the adapter is registered, and
     * registerWithTimeout relies on that order.
     */
    public static void registerPushMessage(PushAppAdapter appAdapter) {
        LogUtil.logDebugTagged(TAG, "registerPushMessage");
        PushUtils.initPush(EarthquakeInit.getApplicationContext());
        PushUtils.registerWithTimeout(appAdapter);
    }

    /**
     * Cancels the first pending job whose id is NTP_SYNC_JOB_ID. Does nothing if the scheduler is
     * unavailable or no such job is pending.
     */
    public static void removeNtpSync() {
        Context applicationContext = EarthquakeInit.getApplicationContext();
        JobScheduler jobScheduler = (JobScheduler) applicationContext.getSystemService("jobscheduler");
        if (jobScheduler != null) {
            Iterator<JobInfo> iterator = jobScheduler.getAllPendingJobs().iterator();
            JobInfo job = null;
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                JobInfo next = iterator.next();
                if (next.getId() == EQConstants.NTP_SYNC_JOB_ID) {
                    job = next;
                    break;
                }
            }
            if (job != null) {
                jobScheduler.cancel(job.getId());
            }
        }
    }

    /**
     * Queues a new signature request on each call. Results arrive asynchronously through the
     * listener in getGovSignatureRequest.
     */
    public static synchronized void requestGovSignatureData() {
        Context ctx = EarthquakeInit.getApplicationContext();
        if (sGovSignatureQueue == null) {
            sGovSignatureQueue = Volley.newRequestQueue(ctx);
        }
        sGovSignatureQueue.add(getGovSignatureRequest());
    }

    /**
     * Replaces any pending sync job with one that waits for device idle and any network and
     * survives reboot. Once the override deadline passes, JobScheduler runs the job even if those
     * constraints are not met.
     */
    public static void requireNtpSync(int requestFrequency) {
        Context applicationContext = EarthquakeInit.getApplicationContext();
        JobScheduler jobScheduler = (JobScheduler) applicationContext.getSystemService("jobscheduler");
        if (jobScheduler != null) {
            // drop any pending NTP sync job before scheduling a new one
            for (JobInfo job : jobScheduler.getAllPendingJobs()) {
                if (job.getId() == EQConstants.NTP_SYNC_JOB_ID) {
                    jobScheduler.cancel(EQConstants.NTP_SYNC_JOB_ID);
                }
            }
            ComponentName componentName = new ComponentName(applicationContext, NTPSyncJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(EQConstants.NTP_SYNC_JOB_ID, componentName)
                    .setRequiresDeviceIdle(true).setPersisted(true).setRequiredNetworkType(
                        JobInfo.NETWORK_TYPE_ANY);
            // The helper is initialised here because this can run from a scheduled or boot path
            // before anything else has set it up.
            PreferencesHelper.INSTANCE.init(applicationContext);
            int ntpFrequency = PreferencesHelper.INSTANCE.getInt("ntp_test_frequency_key", 0);
            Log.d(TAG, "requireNtpSync  : ntpFrequency = " + ntpFrequency + "; flagTime = " + requestFrequency);
            // When the test preference is 1, the request is ignored and the job runs at 15 minutes
            // (900,000 ms).
            if (ntpFrequency == 1) {
                builder.setMinimumLatency(900000L);
                builder.setOverrideDeadline(900000L);
            } else {
                // WEEK runs between 6 days (518,400,000 ms) and 7 days (604,800,000 ms). DAY runs
                // between 1 day (86,400,000 ms) and 2 days (172,800,000 ms). SECONDS, or any other
                // value, runs after 1 second.
                if (requestFrequency == REQUEST_AFTER_WEEK) {
                    builder.setMinimumLatency(518400000L);
                    builder.setOverrideDeadline(604800000L);
                } else if (requestFrequency == REQUEST_AFTER_DAY) {
                    builder.setMinimumLatency(86400000L);
                    builder.setOverrideDeadline(172800000L);
                } else {
                    builder.setMinimumLatency(1000L);
                    builder.setOverrideDeadline(1000L);
                }
            }
            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * Uses commit rather than apply, so the flag is written to disk before the background task
     * ends.
     */
    private static void saveEQWarningRecommendPositionDelete(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("eq_recommend_position_deleted_key", true);
        editor.commit();
    }

    /**
     * Returns early if the recommendation feature is switched off at build time or the device does
     * not support earthquake warning. Otherwise it posts the notification on a background thread,
     * unless the user has already deleted it.
     */
    public static void sendAddMsgForRecommendPosition(Context context) {
        if (!BuildFlags.earthquakeRecommendEnabled) {
            LogUtil.logDebugTagged(TAG, "sendAddMsgForRecommendPosition earthquake warning setting recommand "
                    + "position function has been offline.");
            return;
        }
        if (EarthquakeInit.isEarthQuakeWarningDisable()) {
            Log.d(TAG, "sendMsgForRecommendPosition, device not support earthquake warning function.");
            return;
        }
        BackgroundTaskUtils.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // This id must match the one in sendDeleteMsgForRecommendPosition so the delete
                // targets the same notification.
                String id = "com.oppo.sos.earthquake.recommend";
                
                boolean isDeleted = isEQWarningRecommendPositionDeleted(context);
                if (isDeleted) {
                    Log.d(TAG, "sendAddMsgForRecommendPosition, recommend position has been deleted = " + isDeleted);
                    return;
                }
                String titleText = context.getString(AppStrings.RECOMMEND_TITLE);
                String summaryText = context.getString(AppStrings.RECOMMEND_SUMMARY);
                String packageName = EQConstants.PACKAGE_NAME;
                NotificationInfo info = new NotificationInfo.Builder(id, packageName)
                        .setTitleText(titleText)
                        .setSummaryKey("earthquake_warning_recommend_summary")
                        .setSummaryText(summaryText)
                        .setTitleKey("earthquake_warning_recommend_title")
                        .setNotificationId(21000)
                        .setAction("oppo.intent.action.SOS_NATURAL_DISASTERS_SETTING")
                        .setTargetPackage(packageName)
                        .setCategory("system_security")
                        .build();
                // A failure to show is only logged, so the caller is never told whether the
                // notification appeared.
                try {
                    NotificationHelper.show(context, info);
                } catch (Exception e) {
                    Log.d(TAG, "sendMsgForRecommendPosition, e = " + e.getMessage());
                }
            }
        });
    }

    /**
     * The deleted flag is saved only if NotificationHelper.delete does not throw. A failed delete
     * therefore leaves the flag false, and later add calls can post the notification again.
     */
    public static void sendDeleteMsgForRecommendPosition(Context context) {
        BackgroundTaskUtils.getInstance().runInBackground(() -> {
            String id = "com.oppo.sos.earthquake.recommend";
            try {
                NotificationHelper.delete(context, id, EQConstants.PACKAGE_NAME);
                saveEQWarningRecommendPositionDelete(context);
            } catch (Exception e) {
                LogUtil.logErrorTagged(TAG, "sendDeleteMsgForRecommendPosition, e = " + e.getMessage());
            }
        });
    }

    /**
     * Sends a statistics event with intensity, distance and delay for a quake whose content is
     * parsed from JSON. It returns without sending if parsing fails or there is no data bean.
     * Unlike changeVolue, stored coordinates of 0 are not rejected here and go into the distance
     * as they are.
     */
    public static void sendUserActionStatisticsReceiveNoWarning(String contentStr, String action) {
        String id = "05";
        
        EarthquakeInfoData infodata = changeGsonToBean(contentStr, EarthquakeInfoData.class);
        if (infodata == null) {
            LogUtil.logInfoTagged(TAG, "sendUserActionStatistics,infoData parsing from content is null,return");
            return;
        }
        EarthquakeInfoData.DataBean eqDataBean = infodata.getData();
        if (eqDataBean == null) {
            LogUtil.logInfoTagged(TAG, "sendUserActionStatistics,dataBean in the infoData is null,return");
            return;
        }
        PreferencesHelper.INSTANCE.init(EarthquakeInit.getApplicationContext());
        float curLatitude = PreferencesHelper.INSTANCE.getFloat("latitude");
        float curLongitude = PreferencesHelper.INSTANCE.getFloat("longitude");
        float distance = CalcCountdown.distance(curLatitude, curLongitude, eqDataBean.getLatitude(), eqDataBean.getLongitude());
        float intensity = CalcCountdown.getIntensity(eqDataBean.getMagnitude(), distance);
        int autoTime = 0;
        try {
            autoTime = Settings.System.getInt(EarthquakeInit.getApplicationContext().getContentResolver(),
                    "auto_time");
        } catch (Settings.SettingNotFoundException e) {
            LogUtil.logErrorTagged(TAG, "get auto time failed.e=" + e.getMessage());
        }
        long currentTime = System.currentTimeMillis();
        // With automatic time off, the NTP offset is trusted only while there have been at most 7
        // failed syncs. With more failures the whole event is dropped rather than sent with an
        // uncorrected clock.
        if (autoTime == 0) {
            int ntpSyncFailedTimes = PreferencesHelper.INSTANCE.getInt("ntp_sync_failed_times", 0);
            if (ntpSyncFailedTimes > 7) {
                LogUtil.logErrorTagged(TAG, "ntpSyncFailedTimes more than 7 times, return!");
                return;
            }
            currentTime += PreferencesHelper.INSTANCE.getLong("ntp_sync_time_offset", 0L);
        }
        // The millisecond difference is divided in long arithmetic before the cast, so fractions
        // of a second are dropped: now 10,500 and updateAt 8,000 give 2,500 / 1000 = 2 seconds. A
        // negative result, when the quake time is ahead of the corrected clock, is clamped to 0.
        int delay = Utils.INSTANCE.formateMeihuanInt((float) ((currentTime - eqDataBean.getUpdateAt()) / 1000), 0);
        if (delay < 0) {
            delay = 0;
        }
        HashMap<String, String> statisticsMap = new HashMap<>();
        statisticsMap.put("intensity", Utils.INSTANCE.formateMeihuan(intensity, 1));
        statisticsMap.put("distance", Utils.INSTANCE.formateMeihuan(distance, 0));
        statisticsMap.put("delay", String.valueOf(delay));
        SosStatistics.trackCommon(EarthquakeInit.getApplicationContext(), id, action, statisticsMap);
    }

    /**
     * Records the receipt of a push only when its "type" field is "earthquake". It sends the data
     * bean's update value and the local receive time, formatted as yyyy-MM-dd HH:mm:ss.
     */
    public static void sendUserActionStatisticsReceived(String contentStr) {
        String id = "05";
        String action = "1504";
        
        String messageType = getJsonStringValue("type", contentStr);
        if (!"earthquake".equals(messageType)) {
            LogUtil.logInfoTagged(TAG, "sendUserActionStatistics,message is not earthquake,return");
            return;
        }

        EarthquakeInfoData infodata = changeGsonToBean(contentStr, EarthquakeInfoData.class);
        if (infodata == null) {
            LogUtil.logInfoTagged(TAG, "sendUserActionStatistics,infoData parsing from content is null,return");
            return;
        }
        EarthquakeInfoData.DataBean eqDataBean = infodata.getData();
        if (eqDataBean == null) {
            LogUtil.logInfoTagged(TAG, "sendUserActionStatistics,dataBean in the infoData is null,return");
            return;
        }
        HashMap<String, String> statisticsMap = new HashMap<>();
        statisticsMap.put("trigger", String.valueOf(eqDataBean.getUpdate()));
        statisticsMap.put("receive_time", formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        SosStatistics.trackCommon(EarthquakeInit.getApplicationContext(), id, action, statisticsMap);
    }

    /**
     * Writes the list as given, with no parsing. The test flag selects the key in the same way
     * getGovSignatureRequest does for the signature list.
     */
    public static void setGovForbidWarningList(boolean isForTest, String content) {
        if (!isForTest) {
            PreferencesHelper.INSTANCE.putString("gov_forbid_warning_list_key", content);
        } else {
            PreferencesHelper.INSTANCE.putString("gov_forbid_warning_list_key_for_test", content);
        }
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException if this receiver is not currently
     * registered on that context.
     */
    public static void unRegisterHeadsetReceiver(Context context, HeadsetReceiver receiver) {
        LogUtil.logInfoTagged(TAG, " unRegisterHeadsetReceiver");
        context.unregisterReceiver(receiver);
    }

    public static void unRegisterPushMessage(PushAppAdapter appAdapter) {
        PushUtils.unregisterWithCancel(appAdapter);
    }
}
