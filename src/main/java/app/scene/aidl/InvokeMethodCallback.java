/*
 * Carries a Bundle both ways over binder in one call, transaction 1. The proxy writes the caller's
 * bundle behind a presence flag and sends it; the stub rebuilds it, runs invoke, and writes the
 * possibly changed bundle back, which the proxy reads into the caller's own bundle. asInterface
 * picks either the local object or that proxy. Both sides must write and read the descriptor, flag
 * and bundle in the same order.
 */
package app.scene.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InvokeMethodCallback extends IInterface {

    abstract class InvokeMethodCallbackStub extends Binder implements InvokeMethodCallback {
        private static class InvokeMethodCallbackProxy implements InvokeMethodCallback {
            public IBinder binder;

            public InvokeMethodCallbackProxy(IBinder binder) {
                this.binder = binder;
            }

            public IBinder asBinder() {
                return binder;
            }

            public void invoke(Bundle bundle) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.coloros.sceneservice.aidl.IInvokeMethodCallBack");
                        // A 1 or 0 flag precedes the bundle so the receiver knows whether one
                        // follows.
                        if (bundle != null) {
                            data.writeInt(1);
                            bundle.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                        binder.transact(1, data, reply, 0);
                        // Rethrows an exception the receiver wrote into the reply, before any
                        // result is read.
                        reply.readException();
                        // Nonzero means the receiver sent the bundle back, and its contents are
                        // read into the caller's bundle in place.
                        if(reply.readInt() != 0){
                            bundle.readFromParcel(reply);
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }
        }

        public InvokeMethodCallbackStub() {
            attachInterface(this, "com.coloros.sceneservice.aidl.IInvokeMethodCallBack");
        }

        /**
         * A null binder gives null. A binder holding a local implementation of this type returns
         * it directly, and any other binder gets a proxy that forwards calls over it.
         */
        public static InvokeMethodCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.coloros.sceneservice.aidl.IInvokeMethodCallBack");
            if (iInterface == null || !(iInterface instanceof InvokeMethodCallback)) {
                return new InvokeMethodCallbackProxy(binder);
            }
            return (InvokeMethodCallback) iInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            try {
                switch (code) {
                    case 1:
                        // Rejects the parcel unless it begins with this interface's descriptor
                        // token.
                        data.enforceInterface("com.coloros.sceneservice.aidl.IInvokeMethodCallBack");
                        Bundle bundle;
                        if(data.readInt() != 0){
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }else{
                            bundle = null;
                        }
                        invoke(bundle);
                        reply.writeNoException();
                        // Returns the bundle, as changed by invoke, behind the same flag; a null
                        // input yields flag 0.
                        if(bundle != null){
                            reply.writeInt(1);
                            bundle.writeToParcel(reply, 1);
                        }else{
                            reply.writeInt(0);
                        }
                        return true;
                    // Answers a descriptor query with the descriptor string.
                    case 1598968902:
                        reply.writeString("com.coloros.sceneservice.aidl.IInvokeMethodCallBack");
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } catch (RemoteException e) {
                throw sneakyThrow(e);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as RuntimeException where this is called, so the checked
            // RemoteException escapes undeclared; the method never returns normally.
            throw (T) thrown;
        }
    }

    void invoke(Bundle bundle);
}
