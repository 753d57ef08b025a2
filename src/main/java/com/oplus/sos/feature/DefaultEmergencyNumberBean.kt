/*
 * Mutable, nullable emergency number and its position, with data-class equality.
 */
package com.oplus.sos.feature

data class DefaultEmergencyNumberBean(
    var emergencyNumber: String?,
    var position: Int?,
)
