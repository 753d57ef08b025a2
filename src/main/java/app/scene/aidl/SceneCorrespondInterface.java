/*
 * Client side of a five-call binder service for scenes. asInterface wraps a service binder in a
 * proxy unless a local implementation of this interface is attached. Each proxy method writes the
 * descriptor token and its arguments into a fresh Parcel, sends a fixed transaction code (register
 * 1, unregister 2, isSceneActive 3, cancel 4, requestScene 5), rethrows any remote exception from
 * the reply, and reads a boolean where one is returned. The service must decode each code with the
 * fields in the same order. Callbacks passed in travel as binders that the service can call.
 */
package app.scene.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SceneCorrespondInterface extends IInterface {

    abstract class SceneCorrespondStub extends Binder implements SceneCorrespondInterface {

        private static class SceneCorrespondProxy implements SceneCorrespondInterface {
            public IBinder binder;

            public SceneCorrespondProxy(IBinder binder) {
                this.binder = binder;
            }

            public IBinder asBinder() {
                return binder;
            }

            /**
             * Sends only the package string under code 2 and returns once the service has replied.
             */
            public void unregister(String pkg) {
                try {
                    // Both parcels come from the pool and are recycled in finally, even when
                    // transact throws.
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.coloros.sceneservice.aidl.ISceneCorrespondInterface");
                        _data.writeString(pkg);
                        // Flags 0 makes this a two-way call that blocks until the service replies.
                        binder.transact(2, _data, _reply, 0);
                        // Rethrows an exception the service wrote into the reply.
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            /**
             * Writes its string, int and string arguments in argument order under code 3. A
             * nonzero reply int gives true, and zero gives false.
             */
            public boolean isSceneActive(String pkg, int extra, String clsName) {
                try {
                    boolean active = false;
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.coloros.sceneservice.aidl.ISceneCorrespondInterface");
                        _data.writeString(pkg);
                        _data.writeInt(extra);
                        _data.writeString(clsName);
                        binder.transact(3, _data, _reply, 0);
                        _reply.readException();
                        if (_reply.readInt() != 0) {
                            active = true;
                        }
                        return active;
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            /**
             * A null callback is sent as a null binder. The reply int decides the result: 0 gives
             * false, and any other value gives true.
             */
            public boolean register(SceneClientCallback callback, String pkg) {
                try {
                    boolean _result = true;
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.coloros.sceneservice.aidl.ISceneCorrespondInterface");
                        _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                        _data.writeString(pkg);
                        binder.transact(1, _data, _reply, 0);
                        _reply.readException();
                        if (_reply.readInt() == 0) {
                            _result = false;
                        }
                        return _result;
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            /**
             * Writes four fields, then a 1 or 0 flag followed by the extras bundle when present,
             * then the callback's binder or null, all under code 5. Nothing is read back except a
             * possible exception.
             */
            public void requestScene(String sceneName, int priority, String pkg, String methodName, Bundle extras, InvokeMethodCallback callback) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.coloros.sceneservice.aidl.ISceneCorrespondInterface");
                        _data.writeString(sceneName);
                        _data.writeInt(priority);
                        _data.writeString(pkg);
                        _data.writeString(methodName);
                        if (extras != null) {
                            _data.writeInt(1);
                            extras.writeToParcel(_data, 0);
                        } else {
                            _data.writeInt(0);
                        }
                        _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                        binder.transact(5, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            /**
             * Sends code 4 with the same leading fields as requestScene: scene name, priority and
             * package.
             */
            public void cancel(String sceneName, int priority, String pkg) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken("com.coloros.sceneservice.aidl.ISceneCorrespondInterface");
                        _data.writeString(sceneName);
                        _data.writeInt(priority);
                        _data.writeString(pkg);
                        binder.transact(4, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            // Rethrows a checked exception without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // T is inferred as RuntimeException at each call site, letting the checked
                // RemoteException escape undeclared; the call never returns.
                throw (T) thrown;
            }
        }

        /**
         * Returns null for a null binder, the attached local object when it implements this
         * interface, and otherwise a new proxy over the binder.
         */
        public static SceneCorrespondInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.coloros.sceneservice.aidl.ISceneCorrespondInterface");
            if (iInterface == null || !(iInterface instanceof SceneCorrespondInterface)) {
                return new SceneCorrespondProxy(binder);
            }
            return (SceneCorrespondInterface) iInterface;
        }
    }

    void unregister(String pkg) ;

    boolean isSceneActive(String sceneName, int priority, String pkg) ;

    boolean register(SceneClientCallback callback, String pkg) ;

    void requestScene(String sceneName, int priority, String pkg, String methodName, Bundle extras, InvokeMethodCallback callback) ;

    void cancel(String sceneName, int priority, String pkg) ;
}
