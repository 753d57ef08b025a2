package com.heytap.cloudkit.libsync.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;

/**
 * Stand-in for the sync SDK's AIDL interface the backup result callback, written as the SDK calls it. Its Stub serves
 * callers in the same process (the sync service is declared in the app's own process); a binder
 * from another process is not understood (asInterface gives null).
 */
public interface ICloudBackupMetaDataInterface extends IInterface {
    void onSuccess(String module, String zone, String backupResponseFileUri, CloudDataType cloudDataType) throws RemoteException;

    void onError(String module, String zone, AldaTorError error, CloudDataType cloudDataType) throws RemoteException;

    abstract class Stub extends Binder implements ICloudBackupMetaDataInterface {
        private static final String DESCRIPTOR = "com.heytap.cloudkit.libsync.service.ICloudBackupMetaDataInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICloudBackupMetaDataInterface asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICloudBackupMetaDataInterface ? (ICloudBackupMetaDataInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
