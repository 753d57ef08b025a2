/*
 * Turns pushed earthquake messages into on-screen warnings. init drops a message if alerts are off
 * or the process is not the foreground user, then branches on the resolved message type. For an
 * "earthquake" message it stores the parsed info and policy and asks LocationGetter for a place
 * name. When the name arrives, onLocationNameResult parses and filters the JSON again and passes
 * the event to QuakeManager.createWarningView, with this singleton as the view callback. The SDK
 * then calls the show and update methods, which write into the shared WarningInfoStore and the
 * static fields of EarthquakeInit, launch the warning activity and post a notification; each step
 * is logged against an OperationFlow.
 */
package com.oplus.earthquake;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.brivitor.sdk.common.IView;
import com.brivitor.sdk.common.QuakeManager;
import com.brivitor.sdk.entity.EarthquakeEntity;
import com.brivitor.sdk.utils.FlashUtils;
import com.brivitor.sdk.utils.PreferencesHelper;
import com.oplus.earthquake.data.EQConstants;
import com.oplus.earthquake.data.EQWarningInfoCache;
import com.oplus.earthquake.data.EarthquakeAddress;
import com.oplus.earthquake.data.EarthquakeInfoData;
import com.oplus.earthquake.data.Operation;
import com.oplus.earthquake.data.OperationFlow;
import com.oplus.earthquake.ui.EarthquakeWarningActivity;
import com.oplus.earthquake.ui.EarthquakeWarningMiniActivity;
import com.oplus.earthquake.utils.EQWarningUtils;
import com.oplus.sos.utils.IntentUtil;
import com.oplus.sos.utils.DisplayUtils;
import com.oplus.sos.utils.LogUtil;

import java.math.BigDecimal;

import earthquake.notify.EarthquakeNotifier;
import earthquake.warning.EarthquakeSettingPref;
import earthquake.warning2.LocationGetter;
import earthquake.warning2.OperationStatistics;
import earthquake.WarningInfoStore;
import earthquake.EarthquakeStateHolder;
import app.earthquake2.EarthquakeTestManager;
import sos.statistics.SosStatistics;
import sos.prefs.BrivitorPrefs;

/**
 * One process-wide instance serves as both the SDK's view callback and the location-name callback,
 * so both paths read and write the same WarningInfoStore.
 */
public class EarthquakeWarningManager implements IView,
        LocationGetter.LocationNameCallback {

    private final String TAG = "EQWaring_EarthquakeWarningManager";
    /**
     * Volatile is needed for the double-checked locking in getInstance, so a thread that skips the
     * lock still sees a fully built instance.
     */
    private static volatile EarthquakeWarningManager sInstance;
    /**
     * Holds the current entity, status code, countdown level, address and info data;
     * getWarningInfo() from it is sent to the warning activity as an extra.
     */
    private WarningInfoStore warningRepository = WarningInfoStore.getInstance();
    /**
     * Starts at 0 and is set in onProcessFinish, so the notification show time is reset only when
     * a different event id arrives.
     */
    private long mCurrentEventId = 0L;

    /**
     * Returns the mini activity when multi-display is enabled and the full-screen activity
     * otherwise.
     */
    private static Class<? extends EarthquakeWarningActivity>
    getWarningActivityClass() {
        return DisplayUtils.isMultiDisplayEnabled() ?
                EarthquakeWarningMiniActivity.class : EarthquakeWarningActivity.class;
    }

    // Only an update when below the intensity threshold or in the static state (2)
    private boolean isOnlyUpdate(boolean isDiffIntensity, boolean isLessThreshold, int eQStatus) {
        if (!isLessThreshold && eQStatus != 2) {
            return false;
        }
        return isDiffIntensity;
    }

    /**
     * Lazy double-checked singleton, whose first creation also initialises QuakeManager with the
     * application context and an upload host chosen by the test-environment flag.
     */
    public static EarthquakeWarningManager getInstance() {
        if (sInstance == null) {
            synchronized (EarthquakeWarningManager.class) {
                if (sInstance == null) {
                    EarthquakeWarningManager instance = new EarthquakeWarningManager();
                    String uploadHost = EQConstants.getUploadHost(BrivitorPrefs.isTestEnvironment());
                    QuakeManager.INSTANCE.init(EarthquakeInit.getApplicationContext(),
                            "ACME", uploadHost);
                    // Assigned only after QuakeManager.init returns, so no caller gets an instance
                    // whose SDK is not yet initialised.
                    sInstance = instance;
                }
            }
        }
        return sInstance;
    }

    @Override
    public void showEarlyWarningView(EarthquakeEntity paramET, long opFlowID, boolean isDiffIntensity) {
        LogUtil.logInfoTagged(TAG, "showEarlyWarningView");
        // Status codes set by the callbacks: 0 early warning, 1 dead zone, 2 static, 3 no
        // location, 4 static without location.
        EarthquakeInit.sCurrentStatus = 0;
        showWarning(paramET, 0, opFlowID, isDiffIntensity);
    }

    @Override
    public void showDeadZoneView(EarthquakeEntity paramET, long opFlowID, boolean isDiffIntensity) {
        LogUtil.logInfoTagged(TAG, "showDeadZoneView");
        EarthquakeInit.sCurrentStatus = 1;
        showWarning(paramET, 1, opFlowID, isDiffIntensity);
    }

    @Override
    public void showStaticView(EarthquakeEntity paramET, long opFlowID, boolean isDiffIntensity) {
        LogUtil.logInfoTagged(TAG, "showStaticView");
        EarthquakeInit.sCurrentStatus = 2;
        // Leaves the flash on if the user turned on the flash signal; otherwise closes it on
        // entering the static state.
        if (!EarthquakeInit.sIsClickFlashSignal) {
            FlashUtils.getInstance(EarthquakeInit.getApplicationContext()).close();
        }
        showWarning(paramET, 2, opFlowID, isDiffIntensity);
    }

    @Override
    public void showSurveyView(EarthquakeEntity paramET) {
        LogUtil.logInfoTagged(TAG, "showSurveyView");
    }

    @Override
    public void updateCountdown(int countdown) {
        LogUtil.logInfoTagged(TAG, "updateCountdown " + countdown);
        // The SDK's countdown is stored as the repository's level.
        warningRepository.setLevel(countdown);
    }

    @Override
    public void recordEarthquakePlayEnd(boolean isPlayed) {
        LogUtil.logInfoTagged(TAG, "recordEarthquakePlayStatus " + isPlayed);
        warningRepository.setEnabled(isPlayed);
    }

    @Override
    public void showSlightEarthquakeWarning(EarthquakeEntity paramET, long opFlowID) {
        LogUtil.logInfoTagged(TAG, "showWeakEarthquakeWarning ");
        warningRepository.setEntity(paramET, 2);
        warningRepository.setStatus(2);
        OperationFlow opFlow = OperationStatistics.getOrCreateFlow(opFlowID);
        EarthquakeNotifier.notifyEarthquake(EarthquakeInit.getApplicationContext(), opFlow, true);
    }

    @Override
    public void showNoLocationWarningView(EarthquakeEntity paramET, long opFlowID) {
        LogUtil.logDebugTagged(TAG, "showNoLocationWarningView");
        EarthquakeInit.sCurrentStatus = 3;
        // Uses the overload that passes isDiffIntensity=false, so isOnlyUpdate always returns
        // false for this path.
        showWarning(paramET, 3, opFlowID);
    }

    @Override
    public void showStaticNoLocationWarningView(EarthquakeEntity paramET, long opFlowID) {
        LogUtil.logDebugTagged(TAG, "showStaticNoLocationWarningView");
        EarthquakeInit.sCurrentStatus = 4;
        // Passes isDiffIntensity=true, but as status 4 is not 2, the notification is an update
        // only when intensity is below the threshold.
        showWarning(paramET, 4, opFlowID, true);
    }

    /**
     * Stores the entity and status first, so the warning info sent to the activity below reflects
     * this call.
     */
    private void showWarning(EarthquakeEntity paramET, int eQStatus, long opFlowID, boolean isDiffIntensity) {
        LogUtil.logDebugTagged(TAG, "showWarning:" + paramET.getEventId() + "," + eQStatus + "," + isDiffIntensity);
        Application context = EarthquakeInit.getApplicationContext();
        warningRepository.setEntity(paramET, eQStatus);
        warningRepository.setStatus(eQStatus);
        Float curIntensity = paramET.getCurIntensity();
        // A null current intensity counts as not below the threshold, so the screen may still
        // open.
        boolean isLessIntensityThreshold = curIntensity != null
                && QuakeManager.INSTANCE.isLessThanIntensityThreshold(curIntensity);

        // The screen opens only for intensity at or above the threshold and only if the user has
        // not closed the card; onProcessFinish clears that flag for each processed event.
        boolean initActivity = !isLessIntensityThreshold && !EarthquakeInit.sIsClosedEarthquakeEarningCard;
        if (initActivity) {
            boolean isForeground = EQWarningUtils.isActivityForeground(context,
                    EQConstants.EARTHQUAKE_WARING_ACTIVITY_NAME);
            LogUtil.logDebugTagged(TAG, "showWarning isActivityForeground = " + isForeground);
            // Counts a direct page entry only when the screen is not already in front, and records
            // whether this launch goes to a second display.
            if (!isForeground) {
                SosStatistics.trackWhenEnabled(context, "enter_page_directly", "earthquake_alert");
                EarthquakeInit.sIsLaunchEarthquakeFromSecondDisplay = DisplayUtils.isMultiDisplayEnabled();
            }

            // FLAG_ACTIVITY_NEW_TASK is needed because the start uses the application context
            // rather than an activity; source_type 1 and the warning info ride along as extras.
            IntentUtil.startSelfActivityWithConfig(context,
                    getWarningActivityClass(),
                    intent -> {
                        intent.putExtra("source_type", 1);
                        intent.putExtra("warning_info", warningRepository.getWarningInfo());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        return null;
                    });
        }
        // Below the threshold the flow is only fetched or created; otherwise an operation is
        // started for this status code.
        OperationFlow opFlow = isLessIntensityThreshold ? OperationStatistics.getOrCreateFlow(opFlowID) : OperationStatistics.getFlowAndStartOperation(opFlowID, eQStatus);
        EarthquakeNotifier.showEarthquakeNotification(context, opFlow, isLessIntensityThreshold, initActivity, isOnlyUpdate(isDiffIntensity, isLessIntensityThreshold, eQStatus));
    }

    private void showWarning(EarthquakeEntity paramET, int eQStatus, long opFlowID) {
        showWarning(paramET, eQStatus, opFlowID, false);
    }

    @Override
    public void onProcessFinish(EarthquakeEntity paramET, String jsonContent) {
        LogUtil.logInfoTagged(TAG, "onProcessFinish");
        EarthquakeInfoData infodata = EQWarningUtils.changeGsonToBean(jsonContent, EarthquakeInfoData.class);
        EQWarningInfoCache.getInstance().setEarthquakeInfoData(infodata);
        // Example: a countdown of 12 becomes 12000, so with a current time of 1000000 the arrival
        // time is 1012000.
        long countdown = paramET.getCurCountdown() * 1000L;
        EarthquakeInit.sEarthquakeArrivedTime = new BigDecimal(EQWarningUtils.getCurrentTime())
                .add(new BigDecimal(countdown)).longValue();
        LogUtil.logInfoTagged(TAG, "onProcessFinish,sEarthquakeArrivedTime:" +
                EarthquakeInit.sEarthquakeArrivedTime);
        // Lets the next showWarning launch the screen again even if the user closed the card for
        // an earlier event.
        EarthquakeInit.sIsClosedEarthquakeEarningCard = false;
        // Later updates of the same event keep the original show time.
        if (mCurrentEventId != paramET.getEventId()) {
            mCurrentEventId = paramET.getEventId();
            EarthquakeInit.sWarningNotificationShowTime = System.currentTimeMillis();
        }
    }
    public void init(String jsonContent) {
        // Starts a new flow keyed by the current time when the caller has none.
        init(jsonContent, new OperationFlow(System.currentTimeMillis()));
    }
    /**
     * Guards run in order: alert switch, then foreground user, each ending operation 102 with its
     * own code before any parsing happens.
     */
    public void init(String jsonContent, OperationFlow opFlow) {
        Operation op = OperationStatistics.startOperation102(opFlow);
        if (!EarthquakeStateHolder.getInstance().isAlertEnabled()) {
            LogUtil.logWarnTagged(TAG, "processMessage, EQWarningSwitch is off, return");
            OperationStatistics.endOperation1021(opFlow, op);
            return;
        }
        if (!EQWarningUtils.isForegroundUserProcess()) {
            LogUtil.logWarnTagged(TAG, "This SOS Process is not running in the foreground User, ignore the PUSH message!");
            OperationStatistics.endOperation1022(opFlow, op);
            return;
        }
        String type = EQWarningUtils.getJsonStringValue("type", jsonContent);
        // The raw "type" value passes through three EarthquakeTestManager resolvers in turn, and
        // the branches below compare only the final result.
        type = EarthquakeTestManager.resolveGovTypeName(type);
        type = EarthquakeTestManager.resolveSignatureType(type);
        type = EarthquakeTestManager.resolveUnknownType(type);
        OperationStatistics.addOperationByType(type, opFlow, op);
        LogUtil.logInfoTagged(TAG, "init jsonContent : type = " + type + ", pushId = " + opFlow.getPushID());
        // Initialised before the policy values below are written to it.
        PreferencesHelper.INSTANCE.init(EarthquakeInit.getApplicationContext());
        boolean isFormalOpenEnv = EarthquakeSettingPref.isSupported();
        // Types other than these three only get their operation recorded.
        if ("signature".equals(type)) {
            EQWarningUtils.requestGovSignatureData();
        } else if ("govList".equals(type)) {
            EQWarningUtils.setGovForbidWarningList(isFormalOpenEnv, jsonContent);
        } else if ("earthquake".equals(type)) {
            Operation op2 = OperationStatistics.startOperation103(opFlow);
            EarthquakeInfoData infoData = EQWarningUtils.changeGsonToBean(jsonContent, EarthquakeInfoData.class);
            if (infoData == null) {
                LogUtil.logErrorTagged(TAG, "infoData parsing from jsonContent is null, return!!!");
                OperationStatistics.endOperation1031(opFlow, op2);
                return;
            }
            // The secondary filter may return null, which ends the flow with code 1032.
            EarthquakeInfoData.DataBean dataBean = EarthquakeTestManager.applySecondaryDataBeanFilter(infoData.getData());
            if (dataBean == null) {
                LogUtil.logErrorTagged(TAG, "dataBean in the infoData is null, return!!!");
                OperationStatistics.endOperation1032(opFlow, op2);
                return;
            }
            // The info is stored before the test-alarm check, so it stays in the store even if
            // that check rejects the message.
            warningRepository.setInfoData(infoData);
            int typeNum = EarthquakeTestManager.resolveIntValue(dataBean.getType());
            // When EarthquakeSettingPref.isSupported() is false, a data type that resolves to 1
            // stops here with code 1033.
            if (!isFormalOpenEnv && typeNum == 1) {
                LogUtil.logErrorTagged(TAG, "The formal environment can not warn the test alarm, return!!!");
                OperationStatistics.endOperation1033(opFlow, op2);
                return;
            }
            EarthquakeInfoData.DataBean.Policy infoPolicy = dataBean.getPolicy();
            // Without a policy, the previously saved expire and range values are left as they are.
            if (infoPolicy != null) {
                OperationStatistics.startOperation104(opFlow);
                LogUtil.logDebugTagged(TAG, "policy.getLocateExpire() = " + infoPolicy.getLocateExpire() +
                        "; policy.getWarningExpire() = " + infoPolicy.getWarningExpire() + "; policy.getUploadRange() = " + infoPolicy.getUploadRange());
                PreferencesHelper.INSTANCE.putInt("locate_expire_time", infoPolicy.getLocateExpire());
                PreferencesHelper.INSTANCE.putInt("warning_expire_time", infoPolicy.getWarningExpire());
                PreferencesHelper.INSTANCE.putInt("upload_range_time", infoPolicy.getUploadRange());
            }
            // Passes this singleton as the callback, so processing continues in
            // onLocationNameResult.
            LocationGetter.getInstance().startLocation(jsonContent, sInstance, opFlow);
        }
    }

    @Override
    public void onLocationNameResult(String jsonContent, OperationFlow opFlow, boolean isDistanceChanged) {
        // Re-parses from the JSON that came back with the location result; each null step ends
        // operation 214 with its own code (2141, 2142, 2143).
        Operation op = OperationStatistics.startOperation214(opFlow);
        String infoWithoutTest = EarthquakeTestManager.filterStringValue(jsonContent);
        if (TextUtils.isEmpty(infoWithoutTest)) {
            OperationStatistics.endOperation2141(opFlow, op);
            LogUtil.logErrorTagged(TAG, "onLocationNameResult jsonContent is null, return!!!");
            return;
        }
        EarthquakeInfoData infoData = EarthquakeTestManager.filterEarthquakeInfo(
                EQWarningUtils.changeGsonToBean(infoWithoutTest, EarthquakeInfoData.class));
        if (infoData == null) {
            OperationStatistics.endOperation2142(opFlow, op);
            LogUtil.logErrorTagged(TAG, "onLocationNameResult infoData parsing from jsonContent is null, return!!!");
            return;
        }
        EarthquakeInfoData.DataBean dataBean = EarthquakeTestManager.applyDataBeanFilter(infoData.getData());
        if (dataBean == null) {
            OperationStatistics.endOperation2143(opFlow, op);
            LogUtil.logErrorTagged(TAG, "onLocationNameResult dataBean in the infoData is null, return!!!");
            return;
        }
        // The saved address is put in the store before the SDK can call back into the show
        // methods.
        EarthquakeAddress address = new EarthquakeSettingPref().getSavedAddress();
        warningRepository.setAddress(address);
        // The class lock, also used by getInstance, serialises createWarningView calls so two
        // location results cannot create views at once.
        synchronized (EarthquakeWarningManager.class) {
            Operation op2 = OperationStatistics.startOperation301(opFlow);
            int ret = QuakeManager.INSTANCE.createWarningView(EarthquakeInit.getApplicationContext(), dataBean.getType(),
                    dataBean.getEventId(), dataBean.getUpdate(), dataBean.getLongitude(), dataBean.getLatitude(),
                    dataBean.getEpicenter(), dataBean.getDepth(), dataBean.getMagnitude(), dataBean.getStartAt(),
                    dataBean.getUpdateAt(), infoWithoutTest, sInstance, opFlow.getOpFlowID(), isDistanceChanged);
            // The SDK's integer result becomes the end code of operation 301.
            OperationStatistics.endOperationByCode(opFlow, op2, ret);
            LogUtil.logInfoTagged(TAG, "onLocationNameResult finished！result number is " + ret);
        }
    }

    public void playVoice() {
        // Voice playback and stopping go straight to QuakeManager with the application context.
        QuakeManager.INSTANCE.playVoice(EarthquakeInit.getApplicationContext());
    }

    public void stopVoice() {
        QuakeManager.INSTANCE.closeVoice(EarthquakeInit.getApplicationContext());
    }
}
