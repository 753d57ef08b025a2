package com.heytap.cloudkit.libsync.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the sync SDK's AIDL interface the cloud space callback, written as the SDK calls it. Its Stub serves
 * callers in the same process (the sync service is declared in the app's own process); a binder
 * from another process is not understood (asInterface gives null).
 */
public interface ICloudSpaceInfoInterface extends IInterface {
    void onResult(CloudSpaceInfo spaceInfo) throws RemoteException;

    abstract class Stub extends Binder implements ICloudSpaceInfoInterface {
        private static final String DESCRIPTOR = "com.heytap.cloudkit.libsync.service.ICloudSpaceInfoInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICloudSpaceInfoInterface asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICloudSpaceInfoInterface ? (ICloudSpaceInfoInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
