/*
 * Contract for running one Operation, closing its dialog and tracking a waiting flag; cancel
 * completes by default.
 */
package operation.handler

import com.oplus.sos.ui.calldetail.Operation

interface OperationHandler {

    val callback: OperationCallback

    fun dismissDialog()

    fun handleOperation(operation: Operation)

    fun cancel() {
        callback.onComplete()
    }

    fun setWaiting(waiting: Boolean)

    fun isWaiting(): Boolean
}
