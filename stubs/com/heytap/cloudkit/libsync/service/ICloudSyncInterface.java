/*
 * Declares the sync service's binder calls with a Stub that only registers itself as the local
 * interface; it has no onTransact, so unlike an AIDL-generated Stub it dispatches no transaction
 * that arrives from another process.
 */
package com.heytap.cloudkit.libsync.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;

/**
 * Stand-in for the sync SDK's AIDL interface the sync service (CloudSyncService), written as the SDK calls it. Its Stub serves
 * callers in the same process (the sync service is declared in the app's own process); a binder
 * from another process is not understood (asInterface gives null).
 */
public interface ICloudSyncInterface extends IInterface {
    int getProcessId() throws RemoteException;
    void initCloud(String appId, String pushToken) throws RemoteException;
    void registerPush(String pushToken) throws RemoteException;
    void setAppLifeCycleState(int lifeCycleState) throws RemoteException;
    void setForceSyncMark(boolean forceSync) throws RemoteException;
    void clearUserStatus() throws RemoteException;
    void setParallelFileCount(int parallelFileCount) throws RemoteException;
    void setParallelSliceCount(int parallelSliceCount) throws RemoteException;
    void setIOSpeedLimiter(double limitPercent, double minDownSpeed, double minUpSpeed) throws RemoteException;
    void cancelIOSpeedLimiter() throws RemoteException;
    void setEnableRequest(boolean enableRequest) throws RemoteException;
    void transferFile(String requestId, CalraDexFile calraDexFile, CloudDataType cloudDataType, ICalraDexFileInterface calraDexFileInterface) throws RemoteException;
    void deleteTransferFile(CalraDexFile calraDexFile, CloudDataType cloudDataType) throws RemoteException;
    void stopTransferFile(CalraDexFile calraDexFile, CloudDataType cloudDataType, int stopType, int limitErrorCode) throws RemoteException;
    void deleteTransferFilesByModuleZone(String module, String zone) throws RemoteException;
    void deleteTransferFilesByDataType(CloudDataType cloudDataType) throws RemoteException;
    void deleteTransferFilesByModule(String module) throws RemoteException;
    void stopAllTransferFiles(int stopType, int limitErrorCode) throws RemoteException;
    void deleteAllTransferFiles() throws RemoteException;
    void stopTransferFilesByModuleZone(String module, String zone, int stopType, int limitErrorCode) throws RemoteException;
    void stopTransferFilesByDataType(CloudDataType cloudDataType, int stopType, int limitErrorCode) throws RemoteException;
    void stopTransferFilesByModule(String module, int stopType, int limitErrorCode) throws RemoteException;
    void deleteRepeatRecords(CloudDataType cloudDataType) throws RemoteException;
    void startBackupMetaData(String module, String zone, String serviceToken, CloudDataType cloudDataType, int recordTypeVersion, String secret, ICloudBackupMetaDataInterface backupMetaDataInterface) throws RemoteException;
    void completeRecoveryMetaData(String module, String zone, boolean isCloudDataReset, CloudDataType cloudDataType, long metaDataTotalCount) throws RemoteException;
    void startRecoveryMetaData(String module, String zone, String serviceToken, CloudDataType cloudDataType, int recordTypeVersion, ICloudRecoveryMetaDataInterface recoveryMetaDataInterface) throws RemoteException;
    void stopAllBackupAndRecoveryMetaData(int stopType, int bizSubErrorCode) throws RemoteException;
    void stopAllBackupMetaData(int stopType, int bizSubErrorCode) throws RemoteException;
    void stopAllRecoveryMetaData(int stopType, int bizSubErrorCode) throws RemoteException;
    void stopBackupMetaData(CloudDataType cloudDataType, String module, String zone, int stopType, int bizSubErrorCode) throws RemoteException;
    void stopBackupMetaDataByDataType(CloudDataType cloudDataType, int stopType, int bizSubErrorCode) throws RemoteException;
    void stopBackupMetaDataByModule(CloudDataType cloudDataType, String module, int stopType, int bizSubErrorCode) throws RemoteException;
    void stopRecoveryMetaData(CloudDataType cloudDataType, String module, String zone, int stopType, int bizSubErrorCode) throws RemoteException;
    void stopRecoveryMetaDataByDataType(CloudDataType cloudDataType, int stopType, int bizSubErrorCode) throws RemoteException;
    void stopRecoveryMetaDataByModule(CloudDataType cloudDataType, String module, int stopType, int bizSubErrorCode) throws RemoteException;
    void clearSysVersion(String module, String zone, CloudDataType cloudDataType) throws RemoteException;
    void clearSysVersionByModule(String module, CloudDataType cloudDataType) throws RemoteException;
    void clearSysVersionByDataType(CloudDataType cloudDataType) throws RemoteException;
    void deleteMetaDataRecoveryResponseFile(CloudDataType cloudDataType, String appId, String zone) throws RemoteException;
    void deleteMetaDataBackupResponseFile(CloudDataType cloudDataType, String appId, String zone) throws RemoteException;
    CloudMetaDataServerCount getMetaDataServerCount(String module, String zone, String serviceToken, CloudDataType cloudDataType, int recordTypeVersion) throws RemoteException;
    void getCloudSpaceInfo(ICloudSpaceInfoInterface iCloudSpaceInfoInterface) throws RemoteException;

    abstract class Stub extends Binder implements ICloudSyncInterface {
        private static final String DESCRIPTOR = "com.heytap.cloudkit.libsync.service.ICloudSyncInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICloudSyncInterface asInterface(IBinder binder) {
            // An AIDL-generated asInterface wraps a binder without a local interface in a Proxy
            // that forwards each call; this one returns null there, so callers must check for
            // null.
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICloudSyncInterface ? (ICloudSyncInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
