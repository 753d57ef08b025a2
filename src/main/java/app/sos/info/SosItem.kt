/*
 * Base properties of an SOS entry; the package name and icon have defaults that implementers may
 * override.
 */
package app.sos.info

import res.SosIcons

interface SosItem {
    val packageName: String
        get() = "com.oplus.sos"
    val className: String
    val titleIds: IntArray
    val action: String
    val icon: Int
        get() = SosIcons.defaultIcon
}
