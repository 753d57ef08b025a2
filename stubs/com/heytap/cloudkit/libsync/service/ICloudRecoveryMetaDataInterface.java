package com.heytap.cloudkit.libsync.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;

/**
 * Stand-in for the sync SDK's AIDL interface the recovery result callback, written as the SDK calls it. Its Stub serves
 * callers in the same process (the sync service is declared in the app's own process); a binder
 * from another process is not understood (asInterface gives null).
 */
public interface ICloudRecoveryMetaDataInterface extends IInterface {
    void onSuccess(String module, String zone, String recoveryResponseFileUri, CloudDataType cloudDataType,
            boolean hasMoreData, long totalCount, long remainCount) throws RemoteException;

    void onError(String module, String zone, AldaTorError error, CloudDataType cloudDataType) throws RemoteException;

    abstract class Stub extends Binder implements ICloudRecoveryMetaDataInterface {
        private static final String DESCRIPTOR = "com.heytap.cloudkit.libsync.service.ICloudRecoveryMetaDataInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICloudRecoveryMetaDataInterface asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICloudRecoveryMetaDataInterface ? (ICloudRecoveryMetaDataInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
