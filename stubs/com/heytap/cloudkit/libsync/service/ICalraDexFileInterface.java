package com.heytap.cloudkit.libsync.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.heytap.aldator.libcommon.netrequest.error.AldaTorError;

/**
 * Stand-in for the sync SDK's AIDL interface the file transfer callback, written as the SDK calls it. Its Stub serves
 * callers in the same process (the sync service is declared in the app's own process); a binder
 * from another process is not understood (asInterface gives null).
 */
public interface ICalraDexFileInterface extends IInterface {
    void onFinish(String requestId, CalraDexFile calraDexFile, CloudDataType cloudDataType, AldaTorError error) throws RemoteException;

    void onProgress(String requestId, CalraDexFile calraDexFile, CloudDataType cloudDataType, double progress) throws RemoteException;

    abstract class Stub extends Binder implements ICalraDexFileInterface {
        private static final String DESCRIPTOR = "com.heytap.cloudkit.libsync.service.ICalraDexFileInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICalraDexFileInterface asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICalraDexFileInterface ? (ICalraDexFileInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
