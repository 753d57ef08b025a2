package com.heytap.cloudkit.libcommon.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.heytap.aldator.libcommon.config.CloudConfig;

import java.util.List;
import java.util.Locale;

import appcontext.ContextProvider;

/**
 * Stand-in for the sync SDK's device-info helper: the device and app facts the SDK puts in its
 * request headers, and whether the device's region is one the app syncs in.
 */
public final class CloudDeviceInfoUtil {
    private static final String SDK_VERSION = "1.0.0";
    private static final String CLOUD_APP = "com.heytap.cloud";

    private CloudDeviceInfoUtil() {
    }

    /** True when the app's configured region list holds this region (case does not matter). */
    public static boolean isRegionSupport(String region) {
        CloudConfig config = ContextProvider.getConfig();
        return config != null && contains(config.getCloudSupportRegionList(), region);
    }

    public static boolean isRegionSupport(CloudConfig config) {
        return config != null && contains(config.getCloudSupportRegionList(), ContextProvider.getRegion());
    }

    private static boolean contains(List<String> regions, String region) {
        if (regions == null || region == null) {
            return false;
        }
        for (String r : regions) {
            if (region.equalsIgnoreCase(r)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCloudAppInstall(Context context) {
        try {
            context.getPackageManager().getPackageInfo(CLOUD_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAldaTorVersionName() {
        return SDK_VERSION;
    }

    public static String getIntegrationAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getIntegrationAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "0" : String.valueOf(info.getLongVersionCode());
    }

    public static String getIntegratedAppPackagename(Context context) {
        return context.getPackageName();
    }

    public static String getIntegratedAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getDeviceRegionMark(Context context) {
        return ContextProvider.getRegion();
    }

    public static String getOsRomVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getOsOtaVersion() {
        return Build.DISPLAY;
    }

    public static String getRomDisplayId() {
        return Build.ID;
    }

    public static String getRomDisplayOTA() {
        return Build.DISPLAY;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceLocaleLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceLanguageTag() {
        return Locale.getDefault().toLanguageTag();
    }
}
