/*
 * Per-mode behaviour that adds SMS formatting and call state to location start and stop, keyed by
 * mode like WorkConfig.
 */
package com.oplus.sos.workmode

import device.ListenerRegistry

interface WorkStrategy: IStartLocationOnceStrategy {
    val mode: Int
    val stateSource: ListenerRegistry
    fun formatSmsText(text: String, selfNumber: String, sendNumber: String): String

    val callState: Int
}
