/*
 * Unwraps an entry to its SosContact, or to an empty one for other entry types.
 */
package app.sos.emergency

import app.autocall.ContactEntry
import app.location.SosContact

fun ContactEntry.toContact(): SosContact {
    return (this as? ContactWrapper)?.contact ?: SosContact()
}
