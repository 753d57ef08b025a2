/*
 * Told the previous and the new mode whenever the work mode changes.
 */
package com.oplus.sos.workmode

interface ModeChangeListener {
    fun onModeChanged(prevMode: Int, currentMode: Int)
}
