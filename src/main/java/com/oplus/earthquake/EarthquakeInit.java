/*
 * Sets up the earthquake-warning feature around a static Application that init stores before
 * anything else runs. init starts the scene SDK, IMEI upload registration and the push listener.
 * initLazy then acts only if the warning switch is on: it registers for push at most once per 24
 * hours, asks for an NTP sync unless that job is already pending, and uploads the IMEI. A
 * push-registration success cancels any pending register job that runRegistTaskByJobScheduler
 * scheduled as a retry. The remaining helpers read the build flag, open the settings screen and
 * update its preference entry.
 */
package com.oplus.earthquake;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.provider.Settings;

import com.coloros.sceneservice.sceneprovider.SceneObjectFactory;
import com.coloros.sceneservice.sceneprovider.sceneprocessor.AbsSceneProcessor;
import com.garberex.appcompat.preference.COUIJumpPreference;
import com.oplus.earthquake.data.EQConstants;
import com.oplus.earthquake.data.PushAppAdapter;
import com.oplus.earthquake.ui.NaturalDisastersSettingsActivity;
import com.oplus.earthquake.utils.EQWarningUtils;
import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.IntentUtil;

import satellite.AppContextHolder;
import satellite.BuildFlags;

import app.push.PushUtils;

import of.AppStrings;
import of.GlobalSettings;

import scene.SceneSdk;

import earthquake.warning2.DataAbilityApiHelper;
import earthquake.warning2.ImeiUploadUtil;

import earthquake.warning.EarthquakeSettingPref;

public class EarthquakeInit {
    public static boolean EQ_DEBUG = false;
    /**
     * 900000 ms is 15 minutes, the first retry delay of the register job.
     */
    private static final long INITIAL_BACKOFF_MILLIS = 900000;
    /**
     * 86400000 ms is 24 hours, used both as the minimum gap between push registrations and as the
     * register job's deadline.
     */
    private static final long INIT_REGISTER_LIMIT_TIME = 86400000;
    private static final String REG_TAG = "EQWaring_EarthquakeInit";
    public static final String TAG = "EQWaring_";
    public static boolean VERSION_EXP = true;
    private static Application mApplication;
    public static int sCurrentStatus;
    public static long sEarthquakeArrivedTime;
    public static boolean sFlashSignalOpen;
    public static boolean sIsClickFlashSignal;
    public static boolean sIsClosedEarthquakeEarningCard;
    public static boolean sIsLaunchEarthquakeFromSecondDisplay;
    public static long sWarningCardCloseTime;
    public static long sWarningCardOpenTime;
    public static long sWarningNotificationShowTime;
    /**
     * Any change under the observed setting retries the IMEI upload; the observer is only attached
     * by registerSwitchObserver.
     */
    private static final ContentObserver earthquakeObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean z) {
            ImeiUploadUtil.retryUpload();
        }
    };

    public static void init(Application application, boolean z) {
        // This must be assigned first because initSceneSDK passes mApplication to
        // SceneSdk.initialize.
        mApplication = application;
        VERSION_EXP = z;
        initSceneSDK();
        ImeiUploadUtil.register();
        initPushListener();
    }

    private static void initPushListener() {
        PushUtils.initPush(AppContextHolder.getContext());
        PushUtils.registerListener(PushAppAdapter.getInstance());
    }

    private static void initSceneSDK() {
        SceneSdk.initialize(mApplication, new SceneObjectFactory() {
            @Override
            public AbsSceneProcessor createSceneProcessor(int i) {
                // The factory adds no behaviour of its own and leaves processor creation to the
                // default.
                return super.createSceneProcessor(i);
            }
        });
    }

    public static void initLazy() {
        // When the switch is off, none of the three services are started.
        boolean isEarthquakeWarningOn = new EarthquakeSettingPref().isEarthquakeWarningOn();
        LogUtil.logDebugTagged("EQWaring_", "initEarthQuakePushService switchOn = " + isEarthquakeWarningOn);
        if (isEarthquakeWarningOn) {
            initEarthQuakePushService();
            initNtpSync();
            initIMEIUpload();
        }
    }

    public static void initEarthQuakePushService() {
        registerPush();
    }

    private static void initNtpSync() {
        // The sync is requested only when no job with NTP_SYNC_JOB_ID is pending, so repeated
        // initLazy calls do not queue duplicates; "jobscheduler" is the value of
        // Context.JOB_SCHEDULER_SERVICE.
        if (((JobScheduler) getApplicationContext().getSystemService("jobscheduler")).getPendingJob(EQConstants.NTP_SYNC_JOB_ID) == null) {
            EQWarningUtils.requireNtpSync(EQWarningUtils.REQUEST_AFTER_SECONDS);
        }
    }

    public static void initIMEIUpload() {
        ImeiUploadUtil.uploadImei();
    }

    private static void registerPush() {
        EarthquakeSettingPref earthquakeSettingPref = new EarthquakeSettingPref();
        long currentTimeMillis = System.currentTimeMillis();
        // This is the time elapsed since the stored registration; for example, a registration 10
        // hours ago gives 36000000, which is at most 86400000, so the method returns early, and a
        // clock moved backwards gives a negative value that also returns early.
        long lastRegisterTime = currentTimeMillis - earthquakeSettingPref.getLastRegisterTime();
        // Registration is done at most once per day
        if (lastRegisterTime <= INIT_REGISTER_LIMIT_TIME) {
            LogUtil.logDebugTagged("EQWaring_", "last register:" + lastRegisterTime);
            return;
        }
        final PushAppAdapter pushAppAdapter = PushAppAdapter.getInstance();
        // The listener is keyed by REG_TAG and removes itself after its first result, whether or
        // not it succeeded; only a success cancels the pending retry job.
        pushAppAdapter.setRegisterListener(REG_TAG, (z, i, str) -> {
            LogUtil.logDebugTagged("EQWaring_", "init register result:" + z + "," + i + "," + str);
            if (z) {
                cancelRegisterJobIfRunning();
            }
            pushAppAdapter.removeRegister(REG_TAG);
        });
        EQWarningUtils.registerPushMessage(pushAppAdapter);
        // The timestamp is saved as soon as the request is sent, before any result arrives, so a
        // failed registration still blocks this path for the next 24 hours.
        earthquakeSettingPref.setLastRegisterTime(currentTimeMillis);
    }

    private static void cancelRegisterJobIfRunning() {
        cancelRegisterJobIfRunning((JobScheduler) getApplicationContext().getSystemService("jobscheduler"));
    }

    private static boolean isCountryIsoMeet(String str) {
        // The constants are compared first, so a null country code returns false instead of
        // throwing; matching is exact and case-sensitive.
        if ("CN".equals(str) || "ID".equals(str)) {
            return true;
        }
        LogUtil.logDebugTagged("EQWaring_", "current countryIso is not match Earthquake function take effect area");
        return false;
    }

    public static void authorizeDataAbilityApi() {
        Application applicationContext = getApplicationContext();
        // This is null when init has not run, because mApplication is only set there.
        if (applicationContext == null) {
            LogUtil.logWarnTagged("EQWaring_", "authorizeDataAbilityApi: context is null");
        } else {
            // The state arrives through a callback, and authorization is requested only when the
            // current state is false.
            DataAbilityApiHelper.getStatementState(applicationContext, z -> {
                LogUtil.logDebugTagged("EQWaring_", "authorizeDataAbilityApi-getState:" + z);
                if (!z) {
                    DataAbilityApiHelper.authorizeStatementState(applicationContext);
                }
            });
        }
    }

    public static void registerSwitchObserver(Context context) {
        // Passing true also reports changes to URIs below this setting's URI.
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor("setting_key_com_oplus_sos_earthquake_warning"), true, earthquakeObserver);
    }

    public static String getActivityName() {
        return NaturalDisastersSettingsActivity.class.getName();
    }

    public static void startNaturalDisastersSettingsActivity(Context context) {
        // An Activity context can start the screen directly; other contexts go through IntentUtil
        // instead.
        if (context instanceof Activity) {
            Intent intent = new Intent();
            intent.setClass(context, NaturalDisastersSettingsActivity.class);
            context.startActivity(intent);
            return;
        }
        IntentUtil.startActivity(context, NaturalDisastersSettingsActivity.class);
    }

    public static Application getApplicationContext() {
        return mApplication;
    }

    public static void sendDeleteMsgForRecommendPosition(Context context) {
        // The delete message is sent only while the feature is enabled and the recommended
        // position is not already marked as deleted, which avoids repeat deletes.
        if (!isEarthQuakeWarningDisable() && !EQWarningUtils.isEQWarningRecommendPositionDeleted(context)) {
            EQWarningUtils.sendDeleteMsgForRecommendPosition(context);
        }
    }

    public static void sendAddMsgForRecommendPosition(Context context) {
        EQWarningUtils.sendAddMsgForRecommendPosition(context);
    }

    public static int getNaturalDisastersString() {
        return AppStrings.NATURAL_DISASTERS;
    }

    public static int getNaturalDisastersXml() {
        return GlobalSettings.NATURAL_DISASTERS_XML;
    }

    public static void setNaturalDisastersWarningPrefStatus(COUIJumpPreference cOUIJumpPreference) {
        // With the feature disabled by the build flag, the entry is hidden and its title is left
        // as it is.
        if (isEarthQuakeWarningDisable()) {
            cOUIJumpPreference.setVisible(false);
            return;
        }
        cOUIJumpPreference.setVisible(true);
        // This reads mApplication, so init must have run first.
        cOUIJumpPreference.setTitle(mApplication.getString(getNaturalDisastersString()));
    }

    public static boolean isEarthQuakeWarningDisable() {
        return BuildFlags.earthquakeWarningDisable;
    }

    public static void runRegistTaskByJobScheduler() {
        JobScheduler jobScheduler = (JobScheduler) mApplication.getSystemService("jobscheduler");
        // Any pending register job is cancelled before the new one is scheduled, so only one copy
        // is kept.
        cancelRegisterJobIfRunning(jobScheduler);
        LogUtil.logDebugTagged("EQWaring_", "runRegistTaskByJobScheduler");
        ComponentName componentName = new ComponentName(mApplication, RegisterPushMessageJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(EQConstants.EARTHQUAKE_REGISTER_PUSHMESSAGE_JOB_ID, componentName);
        // Runs within 24 hours at the latest, survives reboot, retries with exponential backoff
        // starting at 15 minutes, and needs any network.
        builder.setOverrideDeadline(INIT_REGISTER_LIMIT_TIME).setPersisted(true).setBackoffCriteria(INITIAL_BACKOFF_MILLIS, JobInfo.BACKOFF_POLICY_EXPONENTIAL).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        jobScheduler.schedule(builder.build());
    }

    private static void cancelRegisterJobIfRunning(JobScheduler jobScheduler) {
        // Every pending job is logged, and only the one with the register job id is cancelled.
        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            LogUtil.logDebugTagged("EQWaring_", "infoId = " + jobInfo.getId());
            if (jobInfo.getId() == EQConstants.EARTHQUAKE_REGISTER_PUSHMESSAGE_JOB_ID) {
                jobScheduler.cancel(EQConstants.EARTHQUAKE_REGISTER_PUSHMESSAGE_JOB_ID);
            }
        }
    }
}
