/*
 * Resolves a package name for a caller given its uid and pid. If the package manager maps the uid
 * to exactly one package, that name is returned. Otherwise the running processes are scanned for
 * the pid, and the match gives its first listed package, or else its process name cut at the first
 * colon. An empty string comes back when there is no context, no activity manager or no matching
 * process.
 */
package jaltario;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;

import com.oplus.epona.Epona;

import java.util.List;

import logging.Logger2;

public class PackageUtils {
    private static final String TAG = "Epona->PackageUtils";

    public static String getCallerPackageName(int uid, int pId) {
        Context context = Epona.getContext();
        if (context == null) {
            return "";
        }
        PackageManager pm = context.getPackageManager();
        String[] packageNames = pm.getPackagesForUid(uid);
        // A uid can map to several packages, or to none. In either case the pid decides the result
        // instead.
        if (packageNames != null && packageNames.length == 1) {
            return packageNames[0];
        }
        return getProcessNameByPid(context, pId);
    }
    private static String getProcessNameByPid(Context context, int pId) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return "";
        }
        List<RunningAppProcessInfo> runningAppProcess = manager.getRunningAppProcesses();
        for (RunningAppProcessInfo processInfo : runningAppProcess) {
            // An exception on one entry is logged and the scan moves on to the next process rather
            // than ending the lookup.
            try {
                if (processInfo.pid == pId) {
                    return getProcessPackageName(processInfo);
                }
            } catch (Exception e) {
                Logger2.log(TAG,"get processName form running app processes exception %s",e.getMessage());
            }
        }
        return "";
    }
    private static String getProcessPackageName(RunningAppProcessInfo ai) {
        String packageName;
        String[] pkgList = ai.pkgList;
        if(pkgList == null || pkgList.length == 0) {
            packageName = ai.processName;
            // Without a package list, a process name such as "com.example.app:remote" yields
            // "com.example.app". A name with no colon is returned whole.
            if(packageName.contains(":")) {
                packageName = packageName.substring(0, packageName.indexOf(":"));
            }
        } else {
            packageName = pkgList[0];
        }
        return packageName;
    }
}
