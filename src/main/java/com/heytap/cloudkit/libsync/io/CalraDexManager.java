/*
 * Static entry point for file transfers, where each method forwards to the CalraDexScheduler
 * singleton. Most stop methods have a short overload that passes 0 as the stop code.
 */
package com.heytap.cloudkit.libsync.io;

import com.heytap.cloudkit.libsync.io.scheduler.CalraDexScheduler;
import com.heytap.aldator.libsync.io.slicerule.CloudSliceRuleController;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CalraDexFile;

import crypto.HeaderCrypto;

/**
 * Static facade; every call delegates to the CalraDexScheduler singleton.
 */
public class CalraDexManager {

    /**
     * Throws rather than returning silently, so even a reflective instantiation fails.
     */
    private CalraDexManager() {
        throw new IllegalStateException("forbid new CalraDexManager static class");
    }
    /**
     * 初始化传输队列
     */
    public static void init() {
        // The scheduler is initialized first; the slice rule is then saved by handing
        // CloudSliceRuleController::saveSliceRule to HeaderCrypto.execute.
        CalraDexScheduler.getInstance().init();
        HeaderCrypto.execute(CloudSliceRuleController::saveSliceRule);
    }
    /**
     * 传输单个文件
     */
    public static void transferFile(CalraDexFile calraDexFile, CloudDataType cloudDataStore,
                                    CalraDexFileListener fileListener) {
        // Queues one file with its data type, and the listener receives that transfer's callbacks
        // from the scheduler.
        CalraDexScheduler.getInstance().transferFile(calraDexFile, cloudDataStore, fileListener);
    }
    /**
     * 删除单个传输文件
     */
    public static void deleteTransferFile(CalraDexFile calraDexFile, CloudDataType cloudDataStore) {
        CalraDexScheduler.getInstance().delete(calraDexFile, cloudDataStore);
    }
    /**
     * 删除过期的数据
     */
    public static void deleteExpireData() {
        // What counts as expired is decided by the scheduler, which can draw on the limits in
        // CalraDexConfig.
        CalraDexScheduler.getInstance().deleteExpireData();
    }

    public static void deleteAllTransferFiles() {
        CalraDexScheduler.getInstance().deleteAll();
    }

    /**
     * Despite the method name, this overload takes only a module and calls the scheduler's
     * module-only delete.
     */
    public static void deleteTransferFileByModuleZone(String module) {
        CalraDexScheduler.getInstance().delete(module);
    }

    public static void deleteTransferFileByModuleZone(String module, String zone) {
        CalraDexScheduler.getInstance().delete(module, zone);
    }

    /**
     * The SDK clearing path in CloudClearDataHelper calls this with PRIVATE.
     */
    public static void deleteByDataType(CloudDataType cloudDataType) {
        CalraDexScheduler.getInstance().deleteByDataType(cloudDataType);
    }
    
    /**
     * 暂停全部文件传输
     */
    public static void stopAllTransferFiles(int cloudTransType) {
        // Uses 0 as the stop code, the same default as every short stop overload here.
        stopAllTransferFiles(cloudTransType, 0);
    }
    /**
     * 暂停全部文件传输
     */
    public static void stopAllTransferFiles(int cloudTransType, int stopCode) {
        CalraDexScheduler.getInstance().stopAll(cloudTransType, stopCode);
    }
    /**
     * 暂停单个文件传输
     */
    public static void stopTransferFile(CalraDexFile calraDexFile,
            CloudDataType cloudDataStore, int cloudTransType) {
        // Forwards with stop code 0 to the full overload below.
        stopTransferFile(calraDexFile, cloudDataStore, cloudTransType, 0);
    }
    /**
     * 暂停单个文件传输
     */
    public static void stopTransferFile(CalraDexFile calraDexFile,
            CloudDataType cloudDataStore, int cloudTransType, int stopCode) {
        CalraDexScheduler.getInstance().stopTransferFile(calraDexFile, cloudDataStore, cloudTransType, stopCode);
    }
    
    /**
     * 按模块暂停下载、上传
     */
    public static void stopTransferFilesByModule(String cloudModule, int cloudTransType) {
        // Forwards with stop code 0 to the full overload below.
        stopTransferFilesByModule(cloudModule, cloudTransType, 0);
    }
    /**
     * 按模块暂停下载、上传
     */
    public static void stopTransferFilesByModule(String cloudModule, int cloudTransType, int stopCode) {
        // Stops every transfer of the given module and transfer type; the stop code is passed to
        // the scheduler unchanged.
        CalraDexScheduler.getInstance().stopByModule(cloudModule, cloudTransType, stopCode);
    }
    /**
     * 按模块和区域暂停下载、上传
     */
    public static void stopTransferFilesByModuleZone(String cloudModule, String cloudZone,
            int cloudTransType, int stopCode) {
        // Narrower than stopping by module: only transfers that match both the module and the zone
        // are stopped.
        CalraDexScheduler.getInstance().stopByModuleZone(cloudModule, cloudZone, cloudTransType, stopCode);
    }
    /**
     * 按数据类型暂停下载、上传
     */
    public static void stopTransferFilesByDataType(CloudDataType cloudDataType,
            int cloudTransType, int stopCode) {
        // Stops transfers for one data type, for example PRIVATE, filtered by transfer type and
        // carrying the given stop code.
        CalraDexScheduler.getInstance().stopByDataType(cloudDataType, cloudTransType, stopCode);
    }
}
