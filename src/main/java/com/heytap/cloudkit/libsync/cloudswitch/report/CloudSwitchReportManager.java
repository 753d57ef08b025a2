/*
 * Uploads the state of the configured sync switch to the server and keeps a persisted sync flag
 * for it in CloudSpStore, so that a failed upload can be retried later. report and
 * reportUnSyncSwitch hand the work to BackgroundExecutor; the synchronized reportImpl first writes
 * NO_SYNC, uploads, then writes SYNCED only on success. reportUnSyncSwitchImpl reloads the cached
 * switch through CloudSwitchCacheDataSource and re-uploads it when the flag still reads NO_SYNC or
 * when forced. The singleton registers itself with HostEvictListener when it is built, and its
 * first onNetConnected forces one retry.
 */
package com.heytap.cloudkit.libsync.cloudswitch.report;

import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSwitchState;
import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSwitchSyncType;
import com.heytap.cloudkit.libsync.cloudswitch.bean.SetSwitchStateResult;
import com.heytap.cloudkit.libsync.cloudswitch.config.CloudKitSwitchConfig;
import com.heytap.cloudkit.libsync.cloudswitch.datasource.CloudSwitchCacheDataSource;
import com.heytap.cloudkit.libsync.cloudswitch.datasource.GetSwitchCacheResult;
import com.heytap.cloudkit.libsync.cloudswitch.datasource.http.CloudHttpSwitchRepository;
import com.heytap.cloudkit.libsync.cloudswitch.log.CloudSwitchLogger;
import com.heytap.cloudkit.libsync.service.CloudDataType;

import store.CloudSpStore;

import executor.BackgroundExecutor;
import util.HostEvictListener;

import account.AccountManager;

import appcontext.ContextProvider;

/**
 * 用于上报开关状态
 */
public class CloudSwitchReportManager implements HostEvictListener.EvictCallback {

    /**
     * Starts true so that only the first onNetConnected after creation triggers the forced retry;
     * it is set false once that retry has run.
     */
    private boolean isOnNetConnectedReport = true;
    private static final String TAG = "CloudSwitchReportManager";

    /**
     * Holder idiom: the instance, and so the HostEvictListener registration, is created on the
     * first getInstance call, guarded by class initialization.
     */
    private static class Holder {
        private static final CloudSwitchReportManager cloudSwitchReportManager = new CloudSwitchReportManager();
    }

    public static CloudSwitchReportManager getInstance() {
        return Holder.cloudSwitchReportManager;
    }

    private void init() {
        HostEvictListener.register(this);
    }

    /**
     * Returns true only when the user is logged in and the stored type equals NO_SYNC's code; an
     * absent key reads as -1.
     */
    private boolean needSyncSwitchReport() {
        if (!AccountManager.getInstance().isLogin()) {
            CloudSwitchLogger.w(TAG, "needSyncSwitchReport not login");
            return false;
        }
        int cloudSwitchSyncType =
                CloudSpStore.getInt(CloudKitSwitchConfig.getSyncSwitchName(), -1, CloudDataType.PRIVATE);

        CloudSwitchLogger.i(TAG, "needSyncSwitchReport syncType:" + cloudSwitchSyncType);

        return cloudSwitchSyncType == CloudSwitchSyncType.NO_SYNC.getSyncType();
    }

    /**
     * Writes the flag only for the configured sync switch; states for any other switch name leave
     * it untouched.
     */
    private void setSyncSwitchNeedReport(CloudSwitchState cloudSwitchState, CloudSwitchSyncType cloudSwitchSyncType) {
        if (CloudKitSwitchConfig.getSyncSwitchName().equals(cloudSwitchState.getSwitchName())) {
            CloudSpStore.putInt(
                    CloudKitSwitchConfig.getSyncSwitchName(), cloudSwitchSyncType.getSyncType(), CloudDataType.PRIVATE);
            CloudSwitchLogger.i(TAG,
                    "setSyncSwitchNeedReport cloudSwitchSyncType:" + cloudSwitchSyncType.getSyncType() + " cloudSwitchState:"
                            + cloudSwitchState);
        }
    }

    @Override
    public void onNetConnected() {
        if (isOnNetConnectedReport) {
            // 首次联网时上报未同步的开关信息
            CloudSwitchLogger.i(TAG, "onNetConnected reportUnSyncSwitchImpl");
            // Passing true skips needSyncSwitchReport entirely, so neither the login check nor the
            // stored flag is consulted on this path.
            reportUnSyncSwitchImpl(true);
            isOnNetConnectedReport = false;
        }
    }

    @Override
    public void onNetChange(int netType) {

    }

    /**
     * Returns at once; the upload and the flag writes happen on a BackgroundExecutor thread.
     */
    public void report(CloudSwitchState cloudSwitchState) {
        BackgroundExecutor.execute(() -> {
            reportImpl(cloudSwitchState);
        });
    }

    /**
     * 上报云开关
     */
    synchronized public void reportImpl(CloudSwitchState cloudSwitchState) {
        CloudSwitchLogger.i(TAG, "reportImpl start " + cloudSwitchState);
        // Writing NO_SYNC before the upload means a failure or an interrupted process leaves the
        // flag pending, which is what reportUnSyncSwitchImpl later checks.
        setSyncSwitchNeedReport(cloudSwitchState, CloudSwitchSyncType.NO_SYNC);
        SetSwitchStateResult result = CloudHttpSwitchRepository.uploadSwitchState(cloudSwitchState);
        if (result.getAldaTorError().isSuccess()) {
            CloudSwitchLogger.i(TAG, "reportImpl success " + cloudSwitchState);
            setSyncSwitchNeedReport(cloudSwitchState, CloudSwitchSyncType.SYNCED);
        } else {
            // The flag stays NO_SYNC here, so a later reportUnSyncSwitch call will send it again.
            CloudSwitchLogger.e(TAG, "reportImpl error " + result.getAldaTorError() + " " + cloudSwitchState);
        }
    }

    /**
     * 上报未同步的同步开关，用于失败场景的重试
     */
    public void reportUnSyncSwitch() {
        BackgroundExecutor.execute(() -> {
            reportUnSyncSwitchImpl(false);
        });
    }

    /**
     * Synchronized on the same instance as reportImpl; the nested reportImpl call re-enters the
     * lock it already holds, and concurrent reports run one at a time.
     */
    synchronized public void reportUnSyncSwitchImpl(boolean isForceReport) {
        // 1. 根据缓存的同步状态判断是否需要上报
        if (!isForceReport && !needSyncSwitchReport()) {
            CloudSwitchLogger.i(TAG, "reportUnSyncSwitch no need report ");
            return;
        }
        // 2. 从cache 文件读取云开关信息
        GetSwitchCacheResult getSwitchCacheResult =
                CloudSwitchCacheDataSource.getSwitch(ContextProvider.getContext(), CloudKitSwitchConfig.getSyncSwitchName());

        // A failed cache read returns without changing the flag, leaving the switch pending for
        // the next retry.
        if (!getSwitchCacheResult.isSuccess) {
            CloudSwitchLogger.e(TAG, "reportUnSyncSwitches getSwitchCacheResult fail " + getSwitchCacheResult.errorMsg);
            return;
        }

        CloudSwitchState cloudSwitchState = getSwitchCacheResult.cloudSwitchState;

        if (cloudSwitchState == null) {
            CloudSwitchLogger.e(TAG, "reportUnSyncSwitches cloudSwitchState is null ");
            return;
        }
        reportImpl(cloudSwitchState);
    }

    /**
     * Runs once, during holder initialization, and registers this instance for network callbacks.
     */
    private CloudSwitchReportManager() {
        init();
    }
}
