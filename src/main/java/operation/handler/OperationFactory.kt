/*
 * Builds Operation objects, each an integer type plus a Bundle of arguments under fixed keys, and
 * links them into singly linked chains through nextOperation. The type numbers are the ones
 * PrimaryOperationHandler.handleOperation dispatches on, and the bundle keys match what those
 * handlers read back, so a key or type changed here must change there too.
 * createCheckAndRequestPermissionsOp is the main entry: it asks PermissionUtils which permissions
 * are missing and chains one request step per non-empty category, then a final confirming step.
 * The single-step creators give handlers follow-up steps to append mid-chain.
 */
package operation.handler

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.oplus.sos.ui.calldetail.CallParam
import com.oplus.sos.ui.calldetail.Operation
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.PermissionUtils

object OperationFactory {

    /**
     * Passes no confirmDailOp, so the default type-9 check of the same codes ends the chain.
     */
    fun createCheckPermissionGroupOp(activity: AppCompatActivity, permissionReqCodes: Set<Int>): Operation? {
        return createCheckAndRequestPermissionsOp(
            activity, permissionReqCodes
        )
    }

    /**
     * Chains in a fixed order: a type-1 step for plain missing permissions, a type-2 step for
     * missing group ids, a type-3 step for missing location permissions, then confirmDailOp. The
     * default confirmDailOp is built from permissionReqCodes at call time and is a type-9 group
     * check. Example: if only group {5} is missing, the result is type 2 then type 9. If nothing
     * is missing, it is the lone type-9 step. With confirmDailOp passed as null and nothing
     * missing, the result is null.
     */
    fun createCheckAndRequestPermissionsOp(
        activity: AppCompatActivity,
        permissionReqCodes: Set<Int>,
        confirmDailOp: Operation? = createCheckPermissionGroupsOp(permissionReqCodes)
    ): Operation? {
        val list = ArrayList<Operation>()
        val missingPermissions = LinkedHashSet<String>()
        val missingGroupIds = LinkedHashSet<Int>()
        val missingLocationPerms = LinkedHashSet<String>()
        // Fills the three sets as out-parameters; LinkedHashSet keeps the collected order and
        // drops duplicates.
        PermissionUtils.collectMissingPermissionsInGroups(
            permissionReqCodes,
            activity,
            missingLocationPerms,
            missingGroupIds,
            missingPermissions
        )
        LogUtil.logDebugTagged(
            "OperationFactory",
            "createCheckAndReqPermissionsOpt: ${missingPermissions.size}, ${missingGroupIds.size}, ${missingLocationPerms.size}"
        )
        if (missingPermissions.isNotEmpty()) {
            list.add(createRequestPermissionsOp(missingPermissions))
        }
        if (missingGroupIds.isNotEmpty()) {
            list.add(createRequestPermissionGroupsOp(missingGroupIds))
        }
        if (missingLocationPerms.isNotEmpty()) {
            list.add(createLocationPermissionsOp(missingLocationPerms))
        }
        if (confirmDailOp != null) {
            list.add(confirmDailOp)
        }
        return chainOperations(list)
    }

    private fun createCheckPermissionGroupsOp(requestCode: Set<Int>): Operation {
        val arg = Bundle()
        arg.putIntArray("arg_permission_groups", requestCode.toIntArray())
        // Type 9 only re-checks the groups, toasts if one is still incomplete and always
        // completes.
        return createOperation(9, arg = arg)
    }

    /**
     * Type 8 shows the numbers as a picker, and the chosen one becomes a type-10 step with the
     * default group set.
     */
    fun createDialNumbersOp(numbers: Array<String>, emergencyType: Int): Operation {
        val arg = Bundle()
        arg.putStringArray("arg_numbers", numbers)
        arg.putInt(
            "arg_emergency_type",
            emergencyType
        )
        return createOperation(8, arg = arg)
    }

    fun createDialOp(dialNumber: String, emergencyType: Int): Operation {
        // Same as createDialWithPermissionsOp, but with the default group set {3}.
        return createCallParamOp(dialNumber = dialNumber, emergencyType = emergencyType)
    }

    fun createOverlayPermissionOp(): Operation {
        return createOperation(5)
    }

    fun createRequestPermissionListOp(permissions: List<String>): Operation {
        val arg = Bundle()
        arg.putStringArray("arg_permissions", permissions.toTypedArray())
        return createOperation(
            6,
            arg = arg
        )
    }

    fun createShowDialogOp(): Operation {
        return createOperation(4)
    }

    private fun createRequestPermissionGroupsOp(permissionReqCodes: Set<Int>): Operation {
        val arg = Bundle()
        arg.putIntArray("arg_permission_groups", permissionReqCodes.toIntArray())
        return createOperation(
            2,
            arg = arg
        )
    }

    fun createBackgroundLocationOp(): Operation {
        return createOperation(7)
    }

    private fun createRequestPermissionsOp(permissions: Set<String>): Operation {
        val arg = Bundle()
        arg.putStringArray("arg_permissions", permissions.toTypedArray())
        return createOperation(
            1,
            arg = arg
        )
    }

    /**
     * Packs the number, name and emergency type into a parcelable CallParam under arg_dial_param,
     * along with the groups to re-check before dialing. The default group set is {3} and the
     * default name is empty. Type 10 is the step that hands this CallParam to
     * OperationCallback.onCallReady.
     */
    fun createCallParamOp(
        permissionReqCodes: Set<Int> = setOf(3),
        dialNumber: String,
        name: String = "",
        emergencyType: Int
    ): Operation {
        val arg = Bundle()
        arg.putIntArray(
            "arg_permission_groups",
            permissionReqCodes.toIntArray()
        )
        val value = CallParam(dialNumber, name, emergencyType)
        arg.putParcelable("arg_dial_param", value)
        return createOperation(10, arg = arg)
    }

    // 校验权限并拨号
    fun createDialWithPermissionsOp(
        permissionReqCodes: Set<Int>,
        dialNumber: String,
        emergencyType: Int,
    ): Operation {
        return createCallParamOp(
            permissionReqCodes = permissionReqCodes,
            dialNumber = dialNumber, emergencyType = emergencyType
        )
    }

    private fun createLocationPermissionsOp(permissions: Set<String>): Operation {
        val arg = Bundle()
        arg.putStringArray("arg_permissions", permissions.toTypedArray())
        return createOperation(3, arg = arg)
    }

    /**
     * Links the list from head to tail through nextOperation and returns the first element, or
     * null for an empty list. The last element's nextOperation is not touched, so anything already
     * linked after it stays attached.
     */
    private fun chainOperations(operations: List<Operation>): Operation? {
        var head: Operation? = null
        var tail: Operation? = null
        operations.forEach {
            val op = it
            if (head == null) {
                head = op
            } else if (tail != null) {
                tail?.nextOperation = op
            }
            tail = op
        }
        return head
    }

    private fun createOperation(type: Int, arg: Bundle = Bundle()): Operation {
        return Operation(type, arg)
    }

}
