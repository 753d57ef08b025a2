/*
 * Holds named string keys for tracking, each produced once by passing a literal through decode
 * when the object is first initialized; keyF, keyG and keyO are private to the object.
 */
package track2

import codec.decode

object TrackKeys {

    val keyA: String = "".decode()

    val keyB: String = "".decode()

    val keyC: String = "".decode()

    val keyD: String = "".decode()

    val keyE: String = "".decode()

    private val keyF: String = "".decode()

    private val keyG: String = "".decode()

    val keyH: String = "".decode()

    val keyI: String = "".decode()

    val keyJ: String = "".decode()

    val keyK: String = "".decode()

    val keyL: String = "".decode()

    val keyM: String = "".decode()

    val keyN: String = "".decode()

    private val keyO: String = "".decode()
}
