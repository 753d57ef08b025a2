/*
 * Base preference fragment that links switch preferences to runtime permissions. Subclasses map
 * each preference key to a request code, and PermissionUtils2 maps that code to a set of
 * permissions. Only denied permissions are requested. Background location is never part of the
 * runtime request; when it is the only one missing, a dialog is shown instead. After results
 * arrive, PermissionUtils2 may show its own dialog. If it doesn't, the fragment shows the
 * background-location dialog when foreground location is granted but background is not, or
 * otherwise a denied toast.
 */
package com.oplus.sos.ui

import android.content.DialogInterface
import android.content.pm.PackageManager
import androidx.preference.Preference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.PermissionUtils2

/**
 * 权限管理 Fragment 的基类。
 *
 * 功能概述：
 * - 为每个开关项统一处理权限请求和拒绝后的提示；
 * - 后台定位权限（`ACCESS_BACKGROUND_LOCATION`）不随其他权限一起申请，
 *   而是单独弹窗引导用户开启。
 */
open class PermissionPreferenceFragment : SettingsHighlightableFragment() {
    /**
     * Taken from the runtime class, so log lines carry the subclass name.
     */
    private val tag: String = this::class.java.getSimpleName()

    /** 弹窗按钮点击后的处理 */
    private val backstageDialogListener = DialogInterface.OnClickListener { _, _ ->
        PermissionUtils2.showPermissionDeniedToast(activity)
    }

    /** 弹窗提示用户开启后台定位 */
    private fun showBackstageLocationDialog(requestCode: Int) {
        LogUtil.logDebugTagged(
            this.tag,
            "showBackstageLocationDialog: requestCode = $requestCode"
        )
        // Uses the subclass's list, which is empty by default, together with a set holding only
        // background location.
        val permissions: List<String> = getBackstageRequiredPermissions(requestCode)
        val permissionSet: Set<String> = setOf("android.permission.ACCESS_BACKGROUND_LOCATION")
        PermissionUtils2.showLocationDialogDefault(
            activity, permissions, permissionSet, backstageDialogListener
        )
    }

    // 开关未打开，或打开且其权限都已被授予时，返回 true
    protected fun isPreferencePermissionGranted(preference: COUISwitchPreference): Boolean {
        var granted = true
        // An unchecked switch counts as granted without querying any permission.
        if (preference.isChecked) {
            granted = this.getDeniedPermissionsFor(preference).isEmpty() //没有任何未授予的权限
            LogUtil.logDebugTagged(
                this.tag,
                "checkPermissions: prefKey = ${preference.key} permissionGranted = $granted"
            )
        }
        return granted
    }

    // 申请指定权限，权限已全部授予时返回 true
    protected fun requestPermissionsFor(requestCode: Int): Boolean {
        // Copied into a new HashSet, so the removal below does not touch anything held by
        // PermissionUtils2.
        val permissions: HashSet<String> = this.getDeniedPermissions(requestCode) //未授予的权限
        if (permissions.isEmpty()) {//权限已全部被授予
            return true
        }

        // Example: denied {fine location, background location} leads to a request for fine
        // location only. Denied {background location} leads to the dialog. Both cases return
        // false.
        permissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION")

        if (permissions.isEmpty()) {//只剩后台定位时单独走弹窗流程
            this.showBackstageLocationDialog(requestCode)
        } else {
            requestPermissions(PermissionUtils2.toStringArray(permissions), requestCode)//向用户申请拥有指定的权限。
        }
        return false
    }

    // 检查首选项权限是否已授予，如果没有，则请求权限授予
    protected fun requestPreferencePermissions(preference: Preference): Boolean {
        // If the subclass keeps the default mapping, the request code is -1.
        return requestPermissionsFor(getRequestCodeForKey(preference.key))
    }

    // 获取给定 requestCode 的所有未授予的权限
    protected fun getDeniedPermissions(requestCode: Int): HashSet<String> {
        val permissionIds = PermissionUtils2.getPermissionsForId(requestCode) //通过requestCode得到对应的权限
        return HashSet<String>(PermissionUtils2.getDeniedPermissions(activity, permissionIds))
    }

    protected fun getDeniedPermissionsFor(preference: Preference): HashSet<String> {//获得当前pref所有被拒绝的权限
        return getDeniedPermissions(getRequestCodeForKey(preference.key))
    }

    // 后台定位弹窗所需的权限列表，默认为空
    protected open fun getBackstageRequiredPermissions(requestCode: Int): List<String> {
        return ArrayList<String>()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // When the request was for background location alone, the background dialog below is not
        // shown again.
        val onlyBackgroundLocation =
            permissions.size == 1 && "android.permission.ACCESS_BACKGROUND_LOCATION" == permissions[0] //当且仅当permissions数组中只有1个元素且该元素等于后台定位权限

        val deniedPerms = HashSet<String>()
        // grantResults is indexed alongside permissions. An empty result, such as a cancelled
        // request, leaves deniedPerms empty.
        for (i in permissions.indices) {
            val perm = permissions[i]
            val result = grantResults[i]
            LogUtil.logDebugTagged(
                this.tag,
                "onRequestPermissionsResult: $requestCode $perm  : $result"
            )
            if (result != PackageManager.PERMISSION_GRANTED) {
                deniedPerms.add(perm)
            }
        }

        val permIDs = PermissionUtils2.toPermissionIds(deniedPerms)
        // When PermissionUtils2 shows its own dialog, no further prompt is given.
        val showCustomDialog = PermissionUtils2.isPermissionDialogShown(
            activity,
            permIDs,
            this@PermissionPreferenceFragment.backstageDialogListener
        )
        LogUtil.logDebugTagged(
            this.tag,
            "onRequestPermissionsResult: showCustomDialog = $showCustomDialog"
        )
        if (showCustomDialog) {
            return
        }

        // 不是仅申请后台定位，且该请求需要后台定位、前台定位已授予而后台定位未授予时，弹窗引导
        if (!onlyBackgroundLocation && PermissionUtils2.needsBackgroundLocation(
                requestCode
            ) && PermissionUtils2.isForegroundLocationGranted(
                context
            ) && !PermissionUtils2.isBackgroundLocationGranted(context)
        ) {
            this.showBackstageLocationDialog(requestCode)
        } else {
            // An empty denied set means all permissions were granted, so no toast is shown.
            this.showPermissionSettingsIfNeeded(requestCode, deniedPerms.isEmpty())
        }
    }

    // 根据首选项键获取 requestCode，默认返回 -1
    protected open fun getRequestCodeForKey(key: String): Int {
        // -1 is the default request code for any key a subclass does not map.
        return -1
    }

    // 权限未全部授予时进行提示
    protected open fun showPermissionSettingsIfNeeded(
        requestCode: Int,
        allPermissionsGranted: Boolean
    ) {
        if (!allPermissionsGranted) {
            PermissionUtils2.showPermissionDeniedToast(activity)
        }
    }
}
