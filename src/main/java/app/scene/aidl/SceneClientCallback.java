/*
 * Receives scene callbacks over binder. onTransact decodes transaction 1 into onSceneEvent and
 * transaction 2 into onError, answers descriptor queries, and passes any other code to Binder;
 * subclasses implement the two callback methods.
 */
package app.scene.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SceneClientCallback extends IInterface {

    abstract class SceneClientCallbackStub extends Binder implements SceneClientCallback {
        public SceneClientCallbackStub() {
            attachInterface(this, "com.coloros.sceneservice.aidl.ISceneClientCallBack");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            try {
                if (code != 1) {
                    if (code != 2) {
                        if (code != 1598968902) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        reply.writeString("com.coloros.sceneservice.aidl.ISceneClientCallBack");
                        return true;
                    }
                    // Reads an int code and then a message string, matching onError's argument
                    // order.
                    data.enforceInterface("com.coloros.sceneservice.aidl.ISceneClientCallBack");
                    onError(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                data.enforceInterface("com.coloros.sceneservice.aidl.ISceneClientCallBack");
                // Fields are read in the sender's write order: an int, two strings, a flagged
                // optional Bundle, then a binder.
                int state = data.readInt();
                String pkg = data.readString();
                String extra = data.readString();
                Bundle infos = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                // A null binder gives a null callback; otherwise the binder is wrapped so
                // onSceneEvent can call invoke back on the sender.
                InvokeMethodCallback callback = InvokeMethodCallback.InvokeMethodCallbackStub.asInterface(data.readStrongBinder());
                onSceneEvent(state, pkg, extra, infos, callback);
                reply.writeNoException();
                return true;
            } catch (RemoteException e) {
                throw sneakyThrow(e);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as RuntimeException at the call site, so the checked exception escapes
            // undeclared.
            throw (T) thrown;
        }
    }

    void onError(int errorCode, String msg);

    void onSceneEvent(int state, String pkg, String extra, Bundle infos, InvokeMethodCallback callback);
}
