/*
 * Keeps the sync switch, sync state and last sync time for the app as one process-wide instance.
 * Every operation first asks CloudKitSwitchCompatUtil.isSupportSwitch and hands back its error
 * when that check fails, then reads or writes through CloudSwitchCacheDataSource using keys and
 * names from CloudKitSwitchConfig. The state and last-sync-time getters answer with defaults while
 * no account is logged in. Reading the switch can fall back to an old-switch compat object, while
 * writing skips a value equal to the cached one and reports only when asked. The synchronized
 * methods share the instance's monitor, so a read never interleaves with a write.
 */
package com.heytap.cloudkit.libsync.cloudswitch;

import android.content.Context;

import com.heytap.cloudkit.libcommon.netrequest.error.CloudBizError;
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;
import com.heytap.cloudkit.libcommon.utils.CloudDeviceInfoUtil;
import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudKitSwitch;
import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSwitchState;
import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSyncState;
import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSyncSwitchObserver;
import com.heytap.cloudkit.libsync.cloudswitch.bean.GetLastSyncTimeResult;
import com.heytap.cloudkit.libsync.cloudswitch.bean.GetSyncStateResult;
import com.heytap.cloudkit.libsync.cloudswitch.bean.GetSyncSwitchResult;
import com.heytap.cloudkit.libsync.cloudswitch.bean.SwitchState;
import com.heytap.cloudkit.libsync.cloudswitch.compat.CloudKitSwitchCompatUtil;
import com.heytap.cloudkit.libsync.cloudswitch.compat.ICloudOldSwitchCompat;
import com.heytap.cloudkit.libsync.cloudswitch.config.CloudKitSwitchConfig;
import com.heytap.cloudkit.libsync.cloudswitch.datasource.CloudSwitchCacheDataSource;
import com.heytap.cloudkit.libsync.cloudswitch.datasource.GetLastSyncTimeCacheResult;
import com.heytap.cloudkit.libsync.cloudswitch.datasource.GetSwitchCacheResult;
import com.heytap.cloudkit.libsync.cloudswitch.datasource.GetSyncStateCacheResult;
import com.heytap.cloudkit.libsync.cloudswitch.log.CloudSwitchLogger;
import com.heytap.cloudkit.libsync.cloudswitch.report.CloudSwitchReportManager;

import config.GuideConfig;

import cloud.telmelor.TimeUtil;

import account.AccountManager;

import appcontext.ContextProvider;

public class CloudSwitchManager {

    private static final String TAG = "CloudSwitchManager";

    /**
     * Private so that Holder is the only place an instance is created.
     */
    private CloudSwitchManager() {
    }

    /**
     * Holder's class is initialised on the first call here, so the instance is built lazily and,
     * by JVM class-initialisation rules, exactly once even under concurrent first calls.
     */
    public static CloudSwitchManager getInstance() {
        return Holder.sInstance;
    }

    private static class Holder {
        private static final CloudSwitchManager sInstance = new CloudSwitchManager();
    }

    /**
     * set the sync state and, unless it is the default state, the last sync time
     *
     * @param cloudSyncState the sync state to store
     * @return {@link AldaTorError}
     */
    public synchronized AldaTorError setSyncState(CloudSyncState cloudSyncState) {
        // Unlike the getters, this path has no login check; only the support check gates the
        // write.
        Context context = ContextProvider.getContext();
        AldaTorError getCloudVersionResult = CloudKitSwitchCompatUtil.isSupportSwitch(context);
        if (!getCloudVersionResult.isSuccess()) {
            CloudSwitchLogger.e(TAG, "setSyncState error cloudSyncState:"
                + cloudSyncState.state + ", getCloudVersionResult:"
                + getCloudVersionResult);
            return getCloudVersionResult;
        }

        // The state is written before the timestamp, so a failed state write returns
        // SET_SYNC_STATE_FAIL and leaves the stored last sync time as it was.
        boolean setSyncStateResult = CloudSwitchCacheDataSource.setSyncState(context,
            CloudKitSwitchConfig.getSyncStateKey(), cloudSyncState);
        if (!setSyncStateResult) {
            CloudSwitchLogger.i(TAG, "setSyncState fail  " + cloudSyncState);
            return AldaTorError.SET_SYNC_STATE_FAIL;
        }
        // Any state other than DEFAULT stamps the current wall-clock milliseconds; DEFAULT resets
        // the time to 0, and the outcome of that reset write does not change the NO_ERROR result.
        if (cloudSyncState != CloudSyncState.DEFAULT) {
            long timestamp = System.currentTimeMillis();
            boolean setLastSyncTimeResult = CloudSwitchCacheDataSource.setLastSyncTime(context,
                CloudKitSwitchConfig.getLastSyncTimeKey(), timestamp);
            if (!setLastSyncTimeResult) {
                CloudSwitchLogger.i(TAG, "setLastSyncTime fail  " + timestamp);
                return AldaTorError.SET_LAST_SYNC_TIME_FAIL;
            }
        } else {
            CloudSwitchCacheDataSource.setLastSyncTime(context, CloudKitSwitchConfig.getLastSyncTimeKey(), 0L);
        }
        return AldaTorError.NO_ERROR;
    }

    /**
     * get the sync state
     *
     * @return {@link GetSyncStateResult}
     */
    public synchronized GetSyncStateResult getSyncState() {
        // Logged out is not treated as an error: callers get success with the DEFAULT state, and
        // the support check and cache are not consulted.
        if (!AccountManager.getInstance().isLogin()) {
            CloudSwitchLogger.e(TAG, "getSyncState not login");
            return new GetSyncStateResult(AldaTorError.NO_ERROR, CloudSyncState.DEFAULT.state);
        }

        Context context = ContextProvider.getContext();
        AldaTorError getCloudVersionResult = CloudKitSwitchCompatUtil.isSupportSwitch(context);
        if (!getCloudVersionResult.isSuccess()) {
            return new GetSyncStateResult(getCloudVersionResult);
        }

        GetSyncStateCacheResult getCacheResult = CloudSwitchCacheDataSource.getSyncState(context,
            CloudKitSwitchConfig.getSyncStateKey());
        // The cache's own error message is folded into GET_SYNC_STATE_FAIL through createByFormat
        // so the cause survives to the caller.
        if (!getCacheResult.isSuccess) {
            return new GetSyncStateResult(AldaTorError.createByFormat(AldaTorError.GET_SYNC_STATE_FAIL,
                getCacheResult.errorMsg));
        }
        return new GetSyncStateResult(AldaTorError.NO_ERROR, getCacheResult.cloudSyncState.state);
    }

    public AldaTorError setSyncSwitch(SwitchState switchState, boolean isReport) {
        // The guide flag is set before the write, so it stays set even when the write below fails,
        // is unsupported or is skipped as a duplicate.
        if (isReport) {
            GuideConfig.setGuideShown(true);
        }
        // Public entry point; the switch name always comes from configuration, so callers cannot
        // target another switch.
        return setSyncSwitch(CloudKitSwitchConfig.getSyncSwitchName(), switchState, isReport);
    }

    /**
     * get the syncSwitch, falling back to the old switch compat where available
     *
     * @return GetSyncSwitchResult
     */
    public synchronized GetSyncSwitchResult getSyncSwitchCompat() {

        Context context = ContextProvider.getContext();
        AldaTorError getCloudVersionResult = CloudKitSwitchCompatUtil.isSupportSwitch(context);

        // When switches are unsupported, the old switch is tried only if the biz code is exactly
        // SWITCH_NOT_SUPPORT and a compat object exists; any other error is just logged and
        // returned.
        if (!getCloudVersionResult.isSuccess()) {
            if ((getCloudVersionResult.getBizErrorCode() != CloudBizError.SWITCH_NOT_SUPPORT.getCode())
                || (CloudKitSwitchCompatUtil.getCloudOldSwitchCompat() == null)) {
                CloudSwitchLogger.e(TAG, "getSyncSwitchCompat error " + getCloudVersionResult);
            } else {
                CloudSwitchLogger.w(TAG, "getSyncSwitchCompat fail " + getCloudVersionResult);
                int switchState = CloudKitSwitchCompatUtil.getCloudOldSwitchCompat().getOldSyncSwitchState(context);
                CloudSwitchLogger.i(TAG, "getSyncSwitchCompat try getOldSyncSwitchState:" + switchState);
                // An old-switch value of at least CLOSE.state is accepted as a success; a lower
                // value falls through and the original support error is returned.
                if (switchState >= SwitchState.CLOSE.state) {
                    return new GetSyncSwitchResult(AldaTorError.NO_ERROR, switchState);
                }
            }
            return new GetSyncSwitchResult(getCloudVersionResult);
        }
        String switchName = CloudKitSwitchConfig.getSyncSwitchName();
        GetSwitchCacheResult getCacheResult = CloudSwitchCacheDataSource.getSwitch(context, switchName);

        // A failed cache read becomes SWITCH_GET_SWITCH_FAIL carrying the cache's message.
        if (!getCacheResult.isSuccess) {
            return new GetSyncSwitchResult(AldaTorError.createByFormat(AldaTorError.SWITCH_GET_SWITCH_FAIL,
                getCacheResult.errorMsg));
        }

        // Three outcomes: no cached switch with a compat present queries the old switch; no cached
        // switch without compat reports CLOSE; otherwise the cached value is used.
        CloudKitSwitch cloudSwitchState = getCacheResult.cloudSwitchState;
        GetSyncSwitchResult syncSwitchResult = new GetSyncSwitchResult(AldaTorError.NO_ERROR);
        // try to query old switch
        if (cloudSwitchState == null && CloudKitSwitchCompatUtil.getCloudOldSwitchCompat() != null) {
            int state = queryCloudOldSwitchCompat(context, CloudKitSwitchCompatUtil.getCloudOldSwitchCompat());
            CloudSwitchLogger.i(TAG, "getSyncSwitchCompat null try getCloudOldSwitchCompat switchState:" + state);
            syncSwitchResult.switchState = state;
        } else {
            CloudSwitchLogger.i(TAG, "getSyncSwitchCompat success " + cloudSwitchState);
            syncSwitchResult.switchState =
                (cloudSwitchState == null) ? SwitchState.CLOSE.state : cloudSwitchState.getSwitchState();
        }
        return syncSwitchResult;
    }

    private int queryCloudOldSwitchCompat(Context context,
        ICloudOldSwitchCompat oldSwitchCompat) {
        // Without the cloud app installed the old switch is not queried and the answer is CLOSE.
        if (!CloudDeviceInfoUtil.isCloudAppInstall(context)) {
            CloudSwitchLogger.w(TAG, "queryCloudOldSwitchCompat CloudAppInstall not install ");
            return SwitchState.CLOSE.state;
        }
        int switchState = oldSwitchCompat.getOldSyncSwitchState(context);
        // Values below CLOSE.state are clamped up to it, so callers of this helper never see a
        // value under CLOSE.
        if (switchState < SwitchState.CLOSE.state) {
            CloudSwitchLogger.w(TAG, "queryCloudOldSwitchCompat switchState illegal switchState:"
                + SwitchState.CLOSE.state);
            switchState = SwitchState.CLOSE.state;
        }
        return switchState;
    }

    /**
     * get the last sync time
     *
     * @return {@link GetLastSyncTimeResult}
     */
    public synchronized GetLastSyncTimeResult getLastSyncTime() {
        // Logged out yields success with 0, matching the time setSyncState stores for DEFAULT.
        if (!AccountManager.getInstance().isLogin()) {
            CloudSwitchLogger.e(TAG, "getLastSyncTime not login");
            return new GetLastSyncTimeResult(AldaTorError.NO_ERROR, 0L);
        }

        Context context = ContextProvider.getContext();
        AldaTorError getCloudVersionResult = CloudKitSwitchCompatUtil.isSupportSwitch(context);
        // An unsupported switch returns the support error itself rather than a time.
        if (!getCloudVersionResult.isSuccess()) {
            return new GetLastSyncTimeResult(getCloudVersionResult);
        }
        GetLastSyncTimeCacheResult getCacheResult = CloudSwitchCacheDataSource
            .getLastSyncTime(context, CloudKitSwitchConfig.getLastSyncTimeKey());
        // Cache failures become GET_LAST_SYNC_TIME_FAIL with the cache message attached.
        if (!getCacheResult.isSuccess) {
            return new GetLastSyncTimeResult(AldaTorError.createByFormat(AldaTorError.GET_LAST_SYNC_TIME_FAIL,
                getCacheResult.errorMsg));
        }
        return new GetLastSyncTimeResult(AldaTorError.NO_ERROR, getCacheResult.lastSyncTime);
    }

    /**
     * register sync switch observer
     *
     * @return true success,false fail
     */
    public boolean registerSyncSwitchObserver(Context context, CloudSyncSwitchObserver observer) {
        // Registration is refused with false, without touching the data source, when switches are
        // unsupported for the given context; note this uses the caller's context, not
        // ContextProvider.
        AldaTorError getCloudVersionResult = CloudKitSwitchCompatUtil.isSupportSwitch(context);
        if (!getCloudVersionResult.isSuccess()) {
            CloudSwitchLogger.e(TAG, "registerSyncSwitchObserver fail , because not support " + getCloudVersionResult);
            return false;
        }
        return CloudSwitchCacheDataSource.registerSwitchObserver(context,
            CloudKitSwitchConfig.getSyncSwitchName(), observer);
    }

    /**
     * unregister sync switch observer
     *
     * @return true success,false fail
     */
    public boolean unRegisterSwitchObserver(Context context, CloudSyncSwitchObserver observer) {
        AldaTorError getCloudVersionResult = CloudKitSwitchCompatUtil.isSupportSwitch(context);
        if (!getCloudVersionResult.isSuccess()) {
            CloudSwitchLogger.e(TAG, "unRegisterSwitchObserver fail , because not support " + getCloudVersionResult);
            return false;
        }
        // Unregistering passes only the observer; the switch name is not needed here.
        return CloudSwitchCacheDataSource.unRegisterSwitchObserver(context, observer);
    }

    /**
     * Private overload doing the actual write; it is synchronized on the same instance as the
     * getters, so a concurrent getSyncSwitchCompat sees either the old or the new value.
     */
    private synchronized AldaTorError setSyncSwitch(String switchName, SwitchState switchState,
        boolean isReport) {
        int switchValue = switchState.state;
        Context context = ContextProvider.getContext();
        AldaTorError getCloudVersionResult = CloudKitSwitchCompatUtil.isSupportSwitch(context);
        if (!getCloudVersionResult.isSuccess()) {
            CloudSwitchLogger.e(TAG, "setSyncSwitch error name: "
                + switchName + ", "
                + switchState.state
                + ", getCloudVersionResult:"
                + getCloudVersionResult);
            return getCloudVersionResult;
        }

        // The current cached value is read first only to detect a repeat of the same state; a
        // failed or empty read simply lets the write proceed.
        GetSwitchCacheResult getCacheResult = CloudSwitchCacheDataSource.getSwitch(context, switchName);

        // A repeated value returns a newly built success-coded error with an explanatory message
        // instead of NO_ERROR, and skips the write, the update-time change and the report.
        if (getCacheResult.cloudSwitchState != null && getCacheResult.cloudSwitchState.getSwitchState() == switchValue) {
            CloudSwitchLogger.w(TAG, "setSyncSwitch duplication preSwitchCache:"
                + getCacheResult.cloudSwitchState
                + ", ignore switchState:" + switchState);
            return new AldaTorError(CloudBizError.SUCCESS.getCode(), 0, "no need set, duplication state", 0);
        }

        CloudSwitchState cloudSwitchState = new CloudSwitchState();
        cloudSwitchState.setSwitchName(switchName);
        cloudSwitchState.setSwitchState(switchValue);
        // The update time comes from TimeUtil.now and is stored together with name and value in
        // one setSwitch call.
        cloudSwitchState.setSwitchUpdateTime(TimeUtil.now());
        boolean setSwitchResult = CloudSwitchCacheDataSource.setSwitch(context, cloudSwitchState);
        // A failed store returns SET_SWITCH_FAIL before any report, so nothing is reported for a
        // value that was not saved.
        if (!setSwitchResult) {
            CloudSwitchLogger.i(TAG, "setSyncSwitch fail name: " + switchName + ", " + cloudSwitchState);
            return AldaTorError.SET_SWITCH_FAIL;
        }

        CloudSwitchLogger.i(TAG, "setSyncSwitch success name: "
            + switchName + ", "
            + "isReport:" + isReport + ", "
            + cloudSwitchState);

        // Reporting happens only after a successful, non-duplicate store and only when the caller
        // asked for it.
        if (isReport) {
            CloudSwitchReportManager.getInstance().report(cloudSwitchState);
        }
        return AldaTorError.NO_ERROR;
    }
}
