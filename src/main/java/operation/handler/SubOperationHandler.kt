/*
 * Handler that routes nearly every step to the app settings screen; only types 9 and 10 run the
 * inherited checks and call setup.
 */
package operation.handler

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.oplus.sos.ui.calldetail.Operation
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.PermissionUtils2
import satellite.StringRes

class SubOperationHandler(activity: AppCompatActivity, callback: OperationCallback) : PrimaryOperationHandler(activity, callback) {

    companion object {
        /**
         * Also used by Os13Point2OperationHandler; request code 100 unless a caller passes
         * another.
         */
        fun openSettingsForResult(activity: Activity, requestCode: Int = 100) {
            PermissionUtils2.startAppSettingForResult(activity, StringRes.permissionSettingsTip, requestCode)
        }
    }

    override fun handleOperation(operation: Operation) {
        LogUtil.logDebugTagged("SubOperationHandler", "handleOperation: ${operation.type}")
        when (operation.type) {
            // Types 4 and 5 use request code 101, and every other type except 9 and 10 uses the
            // default 100.
            4, 5 -> openSettingsForResult(activity, requestCode = 101)
            9, 10 -> super.handleOperation(operation)
            else -> openSettingsForResult(activity)
        }
    }

    /**
     * Cancelling reports a denial rather than a completion.
     */
    override fun cancel() {
        callback.onPermissionDenied()
    }

}
