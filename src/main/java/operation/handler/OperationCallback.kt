/*
 * Lets handlers report a finished step, a denial, or call parameters ready to dial.
 */
package operation.handler

import com.oplus.sos.ui.calldetail.CallParam

interface OperationCallback {
    fun onComplete()

    fun onPermissionDenied()

    fun onCallReady(callParam: CallParam)
}
