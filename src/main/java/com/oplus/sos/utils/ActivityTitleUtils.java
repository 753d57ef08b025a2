/*
 * Sets an activity's action-bar title from navigation extras carried by the launching intent.
 * applyTitle first uses a literal title-text extra. If that is empty, it calls
 * resolveNavigateTitle, which looks up a string resource id in this app or in the package named by
 * the parent extra. If both give nothing, it uses a built-in fallback string. setupActionBar turns
 * on the up arrow and then delegates to applyTitle, while getLabelRes separately reads the
 * activity's manifest label resource.
 */
package com.oplus.sos.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import satellite.StringRes;

public class ActivityTitleUtils {
    private static final String tag = "SOSHelperApp" + ActivityTitleUtils.class.getSimpleName();

    /**
     * 获取intent中navigate_title_id对应的字符串.
     *
     * @param context 当前上下文
     * @param intent  接收到的intent
     */
    private static String resolveNavigateTitle(Context context, Intent intent) {
        if (context == null || intent == null) {
            return null;
        }

        final String targetPkg;
        // An id of 0 is the default passed here, so it means the extra is absent and no lookup is
        // attempted.
        final int id = IntentUtil.getIntExtraSafely(intent, "navigate_title_id", 0);
        Log.d(tag, "getContentDescriptonById: id = " + id);
        if (id == 0) {
            return null;
        }

        final String parentPkg = IntentUtil.getStringExtraSafely(intent, "navigate_parent_package");
        // An empty parent package, or one equal to our own, resolves against this app's resources;
        // any other value points at that other app's resources.
        if (TextUtils.isEmpty(parentPkg) || parentPkg.equals(context.getPackageName())) {
            targetPkg = context.getPackageName();
        } else {
            targetPkg = parentPkg;
        }

        String properties = null;
        if (targetPkg.equals(context.getPackageName())) {
            try {
                // A missing or wrong id throws here; the catch turns it into a null result so
                // applyTitle falls back.
                properties = context.getResources().getString(id);
            } catch (Exception e) {
                Log.e(tag, "getContentDescriptonById Exception");
            }
        } else {
            Context con = null;
            try {
                // A package that is not installed throws NameNotFoundException, leaving con null
                // and the method returning null.
                con = context
                        .createPackageContext(parentPkg, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            if (null != con) {
                try {
                    properties = con.getResources().getString(id);
                } catch (Exception e) {
                    Log.e(tag, "getContentDescriptonById Exception");
                }
            }
        }
        return properties;
    }

    public static int getLabelRes(Activity act) {
        PackageManager pm = act.getPackageManager();
        ActivityInfo activityInfo = null;
        try {
            activityInfo = pm.getActivityInfo(act.getComponentName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(tag, "getLabelRes NameNotFoundException");
        }
        if (activityInfo != null) {
            return activityInfo.labelRes;
        } else {
            // -1 marks a failed lookup; an activity with no label attribute yields 0 instead.
            return -1;
        }
    }

    /**
     * 设置Actionbar的默认属性及标题.
     *
     * @param act    required activity
     * @param intent current intent
     */
    public static void setupActionBar(Activity act, Intent intent) {
        // The cast requires an AppCompatActivity; any other Activity throws ClassCastException. If
        // there is no support action bar, nothing changes.
        AppCompatActivity activity = (AppCompatActivity) act;
        final ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            applyTitle(act, actionBar, intent);
        }
    }

    public static void applyTitle(Context context, ActionBar actionBar, Intent intent) {
        if (intent == null || actionBar == null) {
            Log.i(tag, "intent or action bar is null");
            return;
        }

        String contentDescripton = IntentUtil.getStringExtraSafely(intent, "navigate_title_text");
        if (TextUtils.isEmpty(contentDescripton)) {
            contentDescripton = resolveNavigateTitle(context, intent);
        }
        Log.i(tag, "contentDescripton " + contentDescripton);

        if (!TextUtils.isEmpty(contentDescripton)) {
            actionBar.setTitle(contentDescripton);
        } else {
            // Reached when both the text extra and the resource lookup are empty, including when
            // the id extra is missing; context must be non-null here.
            actionBar.setTitle(context.getString(StringRes.fallback_title));
        }
    }
}
