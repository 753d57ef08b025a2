/*
 * Splices an operation in right after the receiver and keeps the rest of the chain attached behind
 * it.
 */
package operation.handler

import com.oplus.sos.ui.calldetail.Operation

// 将 operation 插入到当前操作之后
fun Operation.appendOperation(operation: Operation) {
    operation.nextOperation = this.nextOperation
    this.nextOperation = operation
}
