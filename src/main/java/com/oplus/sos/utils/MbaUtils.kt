/*
 * Detects when an intent or a package cannot be used because its application is disabled, and
 * shows a dialog asking the user to enable it. checkTargetActionEnabled first tries normal
 * resolution, then queries activities including disabled components, picks one package and passes
 * it to checkApplicationEnabled. That method reads the package's ApplicationInfo through
 * checkAppEnabled and builds the dialog with createAppEnableDialog when the application is
 * disabled. The check methods return true only when a disabled application was found and its
 * dialog shown. The dialog's cancel button dismisses it and finishes the calling activity, and its
 * enable button runs a listener the caller supplies.
 */
package com.oplus.sos.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.text.TextUtils
import com.oplus.sos.utils.IntentUtil.startActivityWithToast
import oc.PrefStringRes
import pg.StyleAttrs
import vg.DialogThemes
import w8.PlatformService
import w8.PlatformStrings

object MbaUtils {

    /**
     * URI schemes that count as browser intents when an ACTION_VIEW intent finds no enabled
     * activity.
     */
    private val browserSchemes = arrayOf("http", "https", "heytapbrowser")

    /**
     * Packages checked in this order by checkBrowserEnabled, which stops at the first one found
     * disabled.
     */
    private val browserPackages = arrayOf(
        "com.heytap.browser", "com.nearme.browser", "com.android.browser", "com.coloros.browser"
    )

    @JvmStatic
    fun isAppPlatformAvailable(context: Context): Boolean {
        // Returns true only when checkAvailability returns exactly 0; any other code is reported
        // as unavailable.
        val result = PlatformService.getInstance()
            .checkAvailability(context) == 0
        LogUtil.logDebugTagged("MBAUtils", "isAppPlatformAvailable $result")
        return result
    }

    @JvmStatic
    fun showConfirmDialog(
        activity: Activity,
        useTheme: Boolean = false,
        positiveListener: DialogInterface.OnClickListener = DialogInterface.OnClickListener { _, _ ->
            exitPlatform(activity)
        },
        ): Dialog {
        // The title string is passed in the app-name slot, so it is formatted into both the dialog
        // title and the message; the default positive action calls exitPlatform.
        return createAppEnableDialog(
            activity,
            activity.getString(PlatformStrings.enableDialogTitle),
            useTheme,
            positiveListener,
        )
    }

    @JvmStatic
    fun exitPlatform(activity: Activity) {
        PlatformService.getInstance().exit(activity)
    }

    @JvmStatic
    fun canResolveIntent(context: Context?, intent: Intent?): Boolean {
        // A null context or intent gives false instead of throwing.
        return context != null && intent != null && intent.resolveActivity(context.packageManager) != null
    }

    @JvmStatic
    fun checkApplicationEnabled(
        context: Context?, packageName: String?, prefix: String): Boolean {
        LogUtil.logDebugTagged("MBAUtils", "$prefix checkApplicationEnableAndShowDialogIfNeed")
        val activity = context as? Activity
        // Returns false at once unless the context is an Activity, since the dialog needs one; a
        // missing label falls back to an empty name.
        return activity != null && checkAppEnabled(context, packageName) { applicationInfo ->
            val packageManager = activity.packageManager
            val appName: CharSequence = packageManager?.getApplicationLabel(applicationInfo) ?: ""
            // Pressing enable opens the disabled package's details settings, where the user can
            // turn it back on.
            createAppEnableDialog(activity, appName) { dialog: DialogInterface, which: Int ->
                openAppDetailSettings(activity, applicationInfo.packageName)
            }
            LogUtil.logDebugTagged("MBAUtils", "$prefix show AppDisabledDialog")
        }
    }

    @JvmStatic
    @JvmOverloads
    fun checkTargetActionEnabled(context: Context?, intent: Intent?, prefix: String = ""): Boolean {
        // Missing arguments mean there is nothing to check, so no dialog is shown.
        if ((context == null) || (intent == null)) {
            LogUtil.logDebugTagged("MBAUtils", "$prefix - checkTargetActionEnable: IllegalArgumentException!")
            return false
        }

        // If some activity already resolves the intent, nothing is blocked and no dialog is
        // needed.
        if (canResolveIntent(context, intent)) {
            LogUtil.logDebugTagged("MBAUtils", "$prefix - checkTargetActionEnable: canResolveAnyActivity")
            return false
        }
        val packageManager = context.packageManager
        // MATCH_DISABLED_COMPONENTS makes the query list activities that normal resolution
        // skipped.
        val startIntents: MutableList<ResolveInfo> = packageManager.queryIntentActivities(
            intent, PackageManager.MATCH_DISABLED_COMPONENTS)
        val sizeOld = startIntents.size;
        // Keeps only entries whose activityInfo.enabled flag is true; the owning application's
        // state is checked later by checkApplicationEnabled.
        startIntents.removeIf { !it.activityInfo.enabled }
        LogUtil.logDebugTagged("MBAUtils", "$prefix - checkTargetActionEnable find ${startIntents.size} activities [total: $sizeOld]")
        // With no candidate activity left, only an http, https or heytapbrowser view intent goes
        // on to the browser packages; anything else returns false.
        if (startIntents.isEmpty()) {
            return isBrowserIntent(intent) && checkBrowserEnabled(context, prefix)
        }
        var resolveInfo: ResolveInfo? = null
        // A package from isKnownPackage is preferred; otherwise the first remaining entry is used.
        for (intentInfo: ResolveInfo? in startIntents) {
            if (isKnownPackage(intentInfo!!.activityInfo.packageName)) {
                resolveInfo = intentInfo
                break
            }
        }
        if (resolveInfo == null) {
            resolveInfo = startIntents.firstOrNull()
        }
        return if (resolveInfo != null) checkApplicationEnabled(
            context,
            resolveInfo.activityInfo.packageName,
            prefix
        ) else false
    }

    private fun isKnownPackage(packageName: String?): Boolean {
        if (packageName == null) {
            return false
        }
        // A plain substring test: "com.google.android.youtube" matches ".google.", "com.coloros.x"
        // matches ".color", while "com.android.chrome" matches nothing.
        for (segment in arrayOf(".color", ".opp", ".oplus.", ".heytap.", ".nearme.", ".google.")) {
            if (packageName.contains(segment)) {
                return true
            }
        }

        return false
    }

    private fun isApplicationDisabled(applicationInfo: ApplicationInfo?): Boolean {
        return applicationInfo != null && !applicationInfo.enabled
    }

    private fun isBrowserIntent(intent: Intent?): Boolean {
        if (intent == null || intent.action != Intent.ACTION_VIEW) {
            return false
        }
        val scheme = intent.scheme
        return listOf(*browserSchemes).contains(scheme)
    }

    private fun dismissAndFinish(activity: Activity, dialog: DialogInterface , which: Int) {
        dialog.dismiss()
        activity.finish()
    }

    /**
     * The tag gets the package index, so "tag browser2" in the log means the third package in
     * browserPackages.
     */
    private fun checkBrowserEnabled(context: Context, tag: String): Boolean {
        for (i in browserPackages.indices) {
            if (checkApplicationEnabled(context, browserPackages[i], "$tag browser$i")) {
                return true
            }
        }
        return false
    }
    private fun checkAppEnabled(context: Context?, packageName: String?,
                                onDisabled: (((ApplicationInfo) -> Unit))? = null
    )
            : Boolean {
        // Returns false for a null context, a null or empty package name, or when isFeatureEnabled
        // is false, so no dialog is shown in those cases.
        if (context == null || TextUtils.isEmpty(packageName) || !isFeatureEnabled()) {
            return false
        }
        return try {
            // The flag lets a disabled package still return its ApplicationInfo; an uninstalled
            // package throws and ends up in the catch, which returns false.
            val applicationInfo = context.packageManager.getApplicationInfo(packageName!!, PackageManager.MATCH_DISABLED_COMPONENTS)
            val disabled = isApplicationDisabled(applicationInfo)
            // The callback runs only for a disabled application, before the result is returned.
            if (disabled) {
                onDisabled?.invoke(applicationInfo)
            }
            disabled
        }catch (e : Exception) {
            val ste = e.stackTrace[0]
            LogUtil.logErrorTagged(
                ste.className,
                "line:" + ste.lineNumber + " " + ste.methodName + " " + e.message
            )
            false
        }
    }

    private fun isFeatureEnabled(): Boolean {
        return OsVersionUtils.isFlagEnabledM()
    }

    @JvmStatic
    fun createAppEnableDialog(
        activity: Activity,
        targetAppName: CharSequence,
        useTheme: Boolean = false,
        positiveListener: DialogInterface.OnClickListener)
            : Dialog {
        // useTheme picks a builder with the dialog style attribute and theme; otherwise the
        // builder's default style is used.
        val builder = if (useTheme) {
            CustomAlertDialogBuilder(activity, StyleAttrs.dialogStyle, DialogThemes.dialogTheme)
        } else {
            CustomAlertDialogBuilder(activity)
        }
        // Not cancelable, so back and outside taps do nothing and the user must press one of the
        // two buttons.
        builder.setCancelable(false)
        builder.setTitle(activity.getString(PlatformStrings.appEnableTitle, targetAppName))
        builder.setMessage(activity.getString(
            PlatformStrings.appEnableMessage, targetAppName, activity.getString(
                PrefStringRes.appName)))
        // Cancel dismisses the dialog and finishes the activity.
        val onCancelClick = DialogInterface.OnClickListener { dialog1: DialogInterface, which: Int ->
            dismissAndFinish(activity, dialog1, which)
        }

        builder.setPositiveButton(activity.getString(PlatformStrings.enableButton), positiveListener )
        builder.setNegativeButton(activity.getString(android.R.string.cancel), onCancelClick)
        return builder.show()
    }

    /**
     * A null package name opens nothing.
     */
    private fun openAppDetailSettings(activity: Activity, packageName: String?) {
        if (packageName == null) return
        val intent = PermissionUtils2.getAppDetailsIntent(packageName)
        activity.startActivityWithToast(intent, true)
    }
}
