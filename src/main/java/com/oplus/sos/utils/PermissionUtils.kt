/*
 * Sorts an activity's missing runtime permissions, group by group, into sets the caller passes in:
 * permissions not to prompt for, group codes to request, and optionally the raw permission names.
 * All three public entry points end in collectMissingPermissionsInGroups. Any output set may be
 * null, in which case it is skipped, and a null activity adds nothing.
 */
package com.oplus.sos.utils

import android.app.Activity
import androidx.core.app.ActivityCompat

object PermissionUtils {
    @JvmStatic
    fun collectMissingPermissions(
        permissionGroupCodes: Set<Int>,
        activity: Activity?,
        notShowPermissions: MutableSet<String>?,
        requestCodes: MutableSet<Int>?

    ) {
        collectMissingPermissionsInGroups(
            permissionGroupCodes,
            activity,
            notShowPermissions,
            requestCodes,
            null
        )
    }

    @JvmStatic
    fun collectMissingPermissionsForGroup(
        groupCode: Int,
        activity: Activity?,
        notShowPermissions: MutableSet<String>?,
        requestCodes: MutableSet<Int>?,
        missingRawPermissions: MutableSet<String>?
    ) {
        collectMissingPermissionsInGroups(
            setOf(groupCode),
            activity,
            notShowPermissions,
            requestCodes,
            missingRawPermissions
        )
    }

    @JvmStatic
    fun collectMissingPermissionsInGroups(
        permissionGroupCodes: Set<Int>,
        activity: Activity?,
        notShowPermissions: MutableSet<String>?,
        requestCodes: MutableSet<Int>?,
        missingRawPermissions: MutableSet<String>? = null
    ) {
        if (activity == null) {
            return
        }
        for (groupCode in permissionGroupCodes) {
            // The !! throws if a group code has no permission list.
            for (s in PermissionUtils2.getPermissionsForId(groupCode)!!) {
                if (!PermissionUtils2.hasPermission(activity, s)) {
                    // A missing background-location permission only goes into notShowPermissions;
                    // it never adds a request code or a raw name.
                    if ("android.permission.ACCESS_BACKGROUND_LOCATION" == s) {
                        notShowPermissions?.add(s)
                    } else {
                        addMissingPermission(activity, groupCode, s!!, notShowPermissions, requestCodes)
                        // Recorded even when addMissingPermission added nothing because a
                        // rationale should be shown.
                        missingRawPermissions?.add(s)
                    }
                }
            }
        }
    }

    private fun addMissingPermission(
        activity: Activity,
        requestCode: Int,
        permission: String,
        notShowPermissions: MutableSet<String>?,
        requestCodes: MutableSet<Int>?
    ) {
        // When the system says a rationale should be shown, the permission adds nothing to either
        // set.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            return
        }
        if ("android.permission.ACCESS_FINE_LOCATION" == permission) {
            notShowPermissions?.add(permission)
        } else {
            // The group code is what gets added, so a group with several missing permissions still
            // appears once in the set.
            requestCodes?.add(requestCode)
        }
    }
}
