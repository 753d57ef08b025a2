/*
 * mergeNot is plain exclusive-or; mergerOr is true only when oldValue is false and newValue is
 * true.
 */
package com.oplus.sos.backup

object Merger {
    /**
     * 异或操作
     */
    fun mergeNot(oldValue: Boolean, newValue: Boolean): Boolean = oldValue xor newValue

    /**
     * 异或操作
     */
    fun mergerOr(oldValue: Boolean, newValue: Boolean): Boolean = (oldValue xor (oldValue || newValue))
}
