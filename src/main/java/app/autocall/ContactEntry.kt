/*
 * Describes a contact entry; only isEmergency is writable, every other property is read-only.
 */
package app.autocall

import app.location.RemoteGuardInfo

interface ContactEntry {

    val name: String

    var isEmergency: Boolean

    val isAutoDial: Boolean

    val number2: String

    val displayName: String

    val source: RemoteGuardInfo

    val isValid: Boolean
}
