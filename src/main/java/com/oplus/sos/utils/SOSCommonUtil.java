/*
 * Shared helpers for the SOS feature: theme color lookup, package meta-data checks, the
 * license-agreement flag, a fire-and-forget earthquake-recommendation delete, guarded activity
 * starts and a calling-capability check. The agreement state lives in the Global setting named by
 * ConfigKeys and is cached in the static agreed field. isAgreeSOSLicense reads it, and
 * saveSOSLicense writes both the setting and the cache. Satellite builds treat the license as
 * agreed and report SOS as disabled.
 */
package com.oplus.sos.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.oplus.epona.Call;
import com.oplus.epona.Request;
import com.oplus.epona.Response;

import app.config2.ConfigKeys;

import res.PrefStringRes;

import satellite.AppContextHolder;
import satellite.BuildFlags;

import theme.AttrRes;
import theme.ColorRes;

public class SOSCommonUtil {
    /**
     * Once true, it short-circuits every later read. A false value is re-checked against the
     * setting on each call.
     */
    private static volatile boolean agreed;

    public static int getThemeColor(Context context) {
        // Themed contexts resolve the couiColorPrimary attribute. Other contexts fall back to the
        // fixed color resource.
        return context instanceof ContextThemeWrapper
                ? COUIContextUtil.getAttrColor(context, AttrRes.couiColorPrimary, 0)
                : ContextCompat.getColor(context, ColorRes.coui_color_primary);
    }

    public static boolean hasMetaData(Context context, String packageName, String metaDataName, String expectedValue) {
        boolean hasMeta = false;
        if (context == null) {
            LogUtil.logErrorTagged("SOSCommon_SOSCommonUtil", "hasMetaData context is null.");
            return false;
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // The boolean meta-data is turned into "true" or "false" before the text comparison.
            // Bundle.getBoolean gives false for a missing key, so expectedValue "false" also
            // matches when the entry is absent. When there is no meta-data bundle the value is
            // null, which only a null expectedValue matches.
            hasMeta = TextUtils.equals((applicationInfo == null || applicationInfo.metaData == null) ? null : String.valueOf(applicationInfo.metaData.getBoolean(metaDataName)), expectedValue);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SOSCommon_SOSCommonUtil", "e = " + e);
        }
        Log.d("SOSCommon_SOSCommonUtil", " metaDataName = " + metaDataName + " hasMeta = " + hasMeta);
        return hasMeta;
    }

    public static boolean isAgreed() {
        return isAgreeSOSLicense(AppContextHolder.getContext());
    }

    public static boolean isAgreeSOSLicense(Context context) {
        if (agreed) {
            return true;
        }
        // The second check inside the lock skips the settings read when another thread set the
        // flag while this one was waiting.
        synchronized (SOSCommonUtil.class) {
            if (agreed) {
                return true;
            }
            try {
                if (BuildFlags.isSatelliteBuild) {
                    agreed = true;
                } else {
                    // A missing setting defaults to 0, meaning not agreed. A read exception is
                    // logged and leaves the flag as it was.
                    agreed = Settings.Global.getInt(context.getContentResolver(), ConfigKeys.INSTANCE.getLicense(), 0) == 1;
                }
            } catch (Exception e) {
                LogUtil.logErrorTagged("SOSCommon_SOSCommonUtil", "isAgreeSOSLicense has an error." + e);
            }
            LogUtil.logDebugTagged("SOSCommon_SOSCommonUtil", "isAgreeSOSLicense isAgree =" + agreed);
            return agreed;
        }
    }

    public static boolean isSosEnabled() {
        return !BuildFlags.isSatelliteBuild;
    }

    public static void saveSOSLicense(Context context, boolean agree) {
        boolean written = SettingsValueWriter.writeSetting(
                context.getContentResolver(), ConfigKeys.INSTANCE.getLicense(), agree ? 1 : 0);
        // The cache follows the requested value even when the settings write reports failure.
        agreed = agree;
        LogUtil.logDebugTagged("SOSCommon_SOSCommonUtil", "saveSOSLicense isAgree=" + agree + ",insert result=" + written);
    }

    public static void deleteEarthquakeRecommend() {
        Request request = new Request.Builder().setActionName("action_delete_earthquake_recommand").setComponentName("EQRecommandDynamicProvider").build();
        // The response is ignored, so the caller gets no confirmation that the delete happened.
        Call.Callback callback = new Call.Callback() {
            @Override // com.oplus.epona.Call.Callback
            public void onReceive(Response response) {
            }
        };
        com.oplus.epona.Epona.newCall(request).asyncExecute(callback);
    }

    public static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, PrefStringRes.sos_common_no_relevant_module, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Whether this phone may run the auto-call countdown: it must be able to place voice calls.
     */
    public static boolean isAutoCallAllowed(Context context) {
        return context.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY_CALLING);
    }
}
