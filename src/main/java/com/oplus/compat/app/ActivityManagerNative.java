/*
 * Returns the current user id by trying, in order, a remote component call, the platform
 * ActivityManager, or an SdkVersionException, depending on which SDK check passes first. It also
 * keeps two static maps that pair caller-side observer objects with binder stubs, and it defines
 * private stub classes for process and package-data callbacks.
 */
package com.oplus.compat.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.IProcessObserver;
import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

import com.oplus.epona.Epona;
import com.oplus.epona.Request;
import com.oplus.epona.Response;

import version.SdkVersion;
import version.SdkVersionException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import observer.PackageDataObserverNative;

public class ActivityManagerNative {
    /**
     * This HashMap has no built-in synchronization, unlike the concurrent package-data map below,
     * so any access from several threads needs outside locking.
     */
    private static final Map<ProcessObserverNative, IProcessObserver.Stub>
        processObservers = new HashMap<>();
    private static final Map<PackageDataObserverNative, PackageDataObserver>
        packageDataObservers = new ConcurrentHashMap<>();

    /**
     * return current user.
     */
    public static int getCurrentUser() throws SdkVersionException {
        // The checks run in order, so a device that passes this check uses the remote call even if
        // it is also P or later.
        if (SdkVersion.isPrinodorSupported()) {
            Request request = new Request.Builder().setComponentName("android.app.ActivityManager")
                .setActionName("getCurrentUser").build();
            // The call runs synchronously here, and its outcome is read from the returned
            // Response.
            Response response = Epona.newCall(request).execute();
            if (response.isSuccessful()) {
                // The user id is read as an int stored under the key "currentUser" in the response
                // bundle.
                return response.getBundle().getInt("currentUser");
            } else {
                // A failed response returns 0, the same value as user 0, so callers cannot tell
                // the two apart from the result alone.
                return 0;
            }
        } else if (SdkVersion.isAtLeastP()) {
            return ActivityManager.getCurrentUser();
        } else {
            // Reached only when neither the remote path nor P or later is available.
            throw new SdkVersionException("not supported before P");
        }
    }

    /**
     * Stub for package-data removal callbacks, the value type held in packageDataObservers.
     */
    @SuppressLint("NewApi")
    private static class PackageDataObserver extends IPackageDataObserver.Stub {
        private PackageDataObserverNative mObserverNative;

        public PackageDataObserver(PackageDataObserverNative observer) {
        }

        @Override
        public void onRemoveCompleted(String packageName,
                                      boolean succeeded) throws RemoteException {
        }
    }

    /**
     * Stub for process lifecycle callbacks; as an IProcessObserver.Stub it fits the value type of
     * processObservers.
     */
    @SuppressLint("NewApi")
    private static class ProcessObserver extends IProcessObserver.Stub {
        private ProcessObserverNative mObserver;

        public ProcessObserver(ProcessObserverNative observer) {
        }

        @Override
        public void onForegroundActivitiesChanged(int pid, int uid,
                                                  boolean foregroundActivities) throws RemoteException {
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid,
                                                int serviceTypes) throws RemoteException {
        }

        @Override
        public void onProcessDied(int pid, int uid) throws RemoteException {
        }

        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName,
                                     String processName) throws RemoteException {
        }
    }
}
