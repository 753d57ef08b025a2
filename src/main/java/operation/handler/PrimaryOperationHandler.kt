/*
 * Executes one Operation at a time by dispatching on its type to a private step handler, and
 * reports the outcome through the OperationCallback. Steps that need the user show a dialog, start
 * a permission request or dismiss the keyguard, and pick the next step inside their listeners.
 * They splice a follow-up operation after the current one with appendOperation and then call
 * onComplete, so the appended step is in place before onComplete fires. The latest dialog is kept
 * in dialog so dismissDialog can close it, and subclasses change behaviour through handleOperation
 * and usesAlternateDialog.
 */
package operation.handler

import android.app.Dialog
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import com.oplus.sos.ui.calldetail.CallParam
import com.oplus.sos.ui.calldetail.Operation
import com.oplus.sos.utils.CustomAlertDialogBuilder
import com.oplus.sos.utils.EmergencyCallSettings
import com.oplus.sos.utils.KeyguardUtil
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.MbaUtils
import com.oplus.sos.utils.PermissionUtils2
import com.oplus.sos.utils.SOSUtils
import com.oplus.sos.utils.SosSettingsUtils
import app.alarm.EsAssistantManager
import satellite.StringRes
import pg.StyleAttrs
import vg.DialogThemes

open class PrimaryOperationHandler(
    open val activity: AppCompatActivity,
    handleCallback: OperationCallback
) : OperationHandler {

    override val callback: OperationCallback = handleCallback

    open var dialog: Dialog? = null

    companion object {
    }

    /**
     * Without CALL_PHONE this reports a denial and stops, with no onComplete. Otherwise the group
     * check only toasts for a missing permission and does not stop the call. The CallParam, if
     * present, goes to onCallReady, and onComplete is called in either case.
     */
    private fun handleCallParam(operation: Operation) {
        if (!PermissionUtils2.hasPermission(activity, "android.permission.CALL_PHONE")) {
            PermissionUtils2.showPermissionDeniedToast(activity)
            callback.onPermissionDenied()
            return
        }
        // The Bundle needs the app class loader to unparcel the CallParam; without it,
        // getParcelable can fail to find the class.
        operation.arg.classLoader = CallParam::class.java.classLoader
        ensurePermissionGroups(operation.arg.getIntArray("arg_permission_groups"))
        operation.arg.getParcelable<CallParam>("arg_dial_param")?.let {
            callback.onCallReady(it)
        }
        callback.onComplete()

    }

    /**
     * Set only through setWaiting, which the overlay step's keyguard success path calls; read back
     * through isWaiting.
     */
    private var waiting = false

    /**
     * When the keyguard is dismissed, this leaves via MbaUtils.exitPlatform, completes and marks
     * the handler as waiting. On cancel it queues a type-4 confirm dialog after itself. That
     * dialog's positive listener queues type 5 again, so the two steps can alternate until the
     * keyguard is dismissed.
     */
    private fun handleOverlayPermission(operation: Operation) {
        KeyguardUtil.requestDismissKeyguard(activity, onSuccess = {
            MbaUtils.exitPlatform(activity)
            callback.onComplete()
            setWaiting(true)
        }, onCancelled = {
            operation.appendOperation(OperationFactory.createShowDialogOp())
            callback.onComplete()
        })
    }

    /**
     * Delegates to PermissionUtils2.showPermissionSettingsOrRun and completes from its lambda; if
     * the bundle has no arg_permissions, no callback fires.
     */
    private fun handlePermissionListRequest(operation: Operation) {
        operation.arg.getStringArray("arg_permissions")?.let { permissions ->
            PermissionUtils2.showPermissionSettingsOrRun(
                activity,
                permissions.toSet(),
                {
                    callback.onComplete()
                }
            )
        }
    }

    /**
     * The listener appends a type-5 overlay step before completing, so the chain continues with
     * handleOverlayPermission.
     */
    private fun handleShowDialog(operation: Operation) {
        dialog = MbaUtils.showConfirmDialog(
            activity,
            usesAlternateDialog()
        ) { _, _ ->
            operation.appendOperation(OperationFactory.createOverlayPermissionOp())
            callback.onComplete()

        }
    }

    /**
     * Passed to every dialog builder here; Os13Point2OperationHandler returns true.
     */
    protected open fun usesAlternateDialog(): Boolean = false

    /**
     * On keyguard success this only starts the system request with code 2 and calls no callback
     * here; on cancel it completes.
     */
    private fun handleBackgroundLocation() {
        KeyguardUtil.requestDismissKeyguard(activity, onSuccess = {
            activity.requestPermissions(arrayOf("android.permission.ACCESS_BACKGROUND_LOCATION"), 2)
        }, onCancelled = {
            callback.onComplete()
        })
    }

    /**
     * Starts the system request with code 1; no callback is called here, and nothing happens when
     * the array is absent.
     */
    private fun handlePermissionRequest(operation: Operation) {
        operation.arg.getStringArray("arg_permissions")?.let {
            activity.requestPermissions(it, 1)
        }
    }

    /**
     * Keeps the group ids that have at least one permission not granted; the !! means an id
     * unknown to getPermissionsForId throws. Example: with groups [3, 5] where only group 5 is
     * incomplete, the dialog is shown for {5} alone. One listener simply completes. The other
     * appends a type-6 step with the permission names of those groups, which
     * handlePermissionListRequest then processes.
     */
    private fun handleGroupPermissionRequest(operation: Operation) {
        operation.arg.getIntArray("arg_permission_groups")?.let { permissionGroups ->
            val missingGroups = permissionGroups.filter { groupId ->
                PermissionUtils2.getPermissionsForId(groupId)!!.any {
                    !PermissionUtils2.hasPermission(activity, it)
                }
            }
            // All groups are granted, so no dialog is shown and the step completes at once.
            if (missingGroups.isEmpty())
                callback.onComplete()
            else {
                val permissionReqCodes = missingGroups.toHashSet()
                dialog = PermissionUtils2.showDialogAfterRequest(
                    activity,
                    permissionReqCodes,
                    usesAlternateDialog(),
                    { _: DialogInterface, _: Int ->
                        callback.onComplete()
                    },
                    { _: DialogInterface, _: Int ->
                        operation.appendOperation(
                            OperationFactory.createRequestPermissionListOp(
                                PermissionUtils2.toPermissionNames(permissionReqCodes)!!.toList()
                            )
                        )
                        callback.onComplete()
                    })
            }
        }
    }

    /**
     * Completes at once when coarse location is not granted, so this prompt only appears once
     * coarse location is held. Otherwise it filters the requested permissions down to the missing
     * ones and, if any remain, shows the location dialog listing the enabled emergency features.
     */
    private fun handleLocationPermission(operation: Operation) {
        if (!PermissionUtils2.hasPermission(activity, "android.permission.ACCESS_COARSE_LOCATION")) {
            callback.onComplete()
            return
        }
        operation.arg.getStringArray("arg_permissions")?.let {
            val missingPermissions = it.filter { perm ->
                !PermissionUtils2.hasPermission(activity, perm)
            }
            if (missingPermissions.isEmpty())
                callback.onComplete()
            else {
                dialog = PermissionUtils2.showLocationDialog(
                    activity,
                    buildEmergencyPermissionLabels(),
                    usesAlternateDialog(),
                    { _: DialogInterface, _: Int ->
                        if (missingPermissions.contains("android.permission.ACCESS_BACKGROUND_LOCATION") &&
                            PermissionUtils2.isPermissionPermanentlyDenied(activity, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
                            // If background location is missing and permanently denied, this
                            // queues type 7, which goes through the keyguard and requests it
                            // directly. In every other case, including when only other permissions
                            // are missing, it queues a type-6 step for background location alone.
                            operation.appendOperation(OperationFactory.createBackgroundLocationOp())
                        } else {
                            operation.appendOperation(OperationFactory.createRequestPermissionListOp(listOf("android.permission.ACCESS_BACKGROUND_LOCATION")))
                        }
                        callback.onComplete()
                    },
                    { _: DialogInterface, _: Int ->
                        callback.onComplete()
                    }
                )
            }
        }
    }

    /**
     * Skips null input and group ids with no permission list, and returns after the first missing
     * permission, so at most one toast is shown. It never blocks the caller.
     */
    private fun ensurePermissionGroups(groups: IntArray?) {
        if (groups == null)
            return
        for (groupId in groups) {
            val permissions = PermissionUtils2.getPermissionsForId(groupId)
            if (permissions == null)
                continue
            for (permission in permissions)
                if (!PermissionUtils2.hasPermission(activity, permission)) {
                    PermissionUtils2.showSettingsFailedToast(activity)
                    return
                }
        }
    }

    /**
     * Adds one label per emergency feature that is enabled: alarm assistance when both its setting
     * and report support are on, and emergency messages when at least one contact exists and
     * sending is switched on. The list may be empty.
     */
    private fun buildEmergencyPermissionLabels(): List<String> {
        val labels = mutableListOf<String>()
        val alarmOn = EmergencyCallSettings.getInstance().isAlarmAssistanceOn()
        val esOn = EsAssistantManager.isSupportReport()
        if (alarmOn && esOn) {
            labels.add(activity.getString(StringRes.alarmAssistanceLabel))
        }
        val contacts = SOSUtils.getMyEmergencyContacts()
        val sendOn = SosSettingsUtils.isSendMessageSwitchOn()
        if (contacts.size > 0 && sendOn) {
            labels.add(activity.getString(StringRes.emergencyMessageLabel))
        }
        return labels
    }

    /**
     * Always completes, whatever the check found.
     */
    private fun handleCheckPermissionGroups(operation: Operation) {
        ensurePermissionGroups(operation.arg.getIntArray("arg_permission_groups"))
        callback.onComplete()
    }

    /**
     * With no numbers array, no dialog is shown and no callback fires. Each list item queues a
     * type-10 step for its number, using the emergency type read from this step's bundle, then
     * dismisses the list and completes. Cancel reports a denial instead of completing.
     */
    private fun handleDialNumbers(operation: Operation) {
        val numbers = operation.arg.getStringArray("arg_numbers") ?: return
        if (!PermissionUtils2.hasPermission(activity, "android.permission.CALL_PHONE")) {
            PermissionUtils2.showPermissionDeniedToast(activity)
            callback.onPermissionDenied()
            return
        }

        val builder = if (usesAlternateDialog()) {
            CustomAlertDialogBuilder(activity, StyleAttrs.dialogStyleAttr, DialogThemes.dialogTheme)
        } else {
            CustomAlertDialogBuilder(activity, DialogThemes.dialogTheme)
        }
        dialog = builder
            .setItems(numbers) { dialogInterface, which ->
                val dialNumber = numbers[which]
                operation.appendOperation(
                    OperationFactory.createCallParamOp(
                        dialNumber = dialNumber,
                        emergencyType = operation.arg.getInt("arg_emergency_type")
                    )
                )
                dialogInterface.dismiss()
                callback.onComplete()
            }
            .setNegativeButton(StringRes.cancel) { _, _ ->
                callback.onPermissionDenied()
            }.show()
    }

    override fun dismissDialog() {
        dialog?.dismiss()
    }

    /**
     * Types outside 1 to 10 fall through silently, with no callback.
     */
    override fun handleOperation(operation: Operation) {
        LogUtil.logDebugTagged("PrimaryOperationHandler","handleOperation: ${operation.type}")
        when (operation.type) {
            1 -> handlePermissionRequest(operation)
            2 -> handleGroupPermissionRequest(operation)
            3 -> handleLocationPermission(operation)
            4 -> handleShowDialog(operation)
            5 -> handleOverlayPermission(operation)
            6 -> handlePermissionListRequest(operation)
            7 -> handleBackgroundLocation()
            8 -> handleDialNumbers(operation)
            9 -> handleCheckPermissionGroups(operation)
            10 -> handleCallParam(operation)
        }
    }

    override fun setWaiting(isWaiting: Boolean) {
        waiting = isWaiting
    }

    override fun isWaiting(): Boolean = waiting

}
