package utils;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

/**
 * Stand-in for the sync SDK's process helper: which process the app runs in, which one the sync
 * service is declared to run in, and whether they are the same.
 */
public final class LocationReportData {
    private LocationReportData() {
    }

    /** The process the manifest gives the service, or null when it is not declared. */
    public static String getServiceProcessName(Context context, Class<?> service) {
        try {
            ServiceInfo info = context.getPackageManager()
                    .getServiceInfo(new ComponentName(context, service), 0);
            return TextUtils.isEmpty(info.processName) ? context.getPackageName() : info.processName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getCurrentProcessName() {
        return Application.getProcessName();
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurrentProcessName());
    }

    public static boolean isRemoteSyncProcess(String serviceProcessName) {
        return serviceProcessName != null && serviceProcessName.equals(getCurrentProcessName());
    }

    public static boolean isMultiProcess(Context context, String serviceProcessName) {
        return serviceProcessName != null && !serviceProcessName.equals(context.getPackageName());
    }
}
