/*
 * A telephony phone state listener that holds roaming, in-service, level and minimum level values,
 * written and read through plain accessors.
 */
package device

import android.telephony.PhoneStateListener

open class SignalStateListener : PhoneStateListener() {

    private var roaming = false

    fun isRoaming() = roaming

    private var inService = false

    fun isInService() = inService

    private var level = 0

    fun getLevel() = level

    /**
     * Stays at Integer.MAX_VALUE until setMinLevel is called.
     */
    private var minLevel = Integer.MAX_VALUE

    fun getMinLevel() = minLevel

    fun setRoaming(roaming: Boolean) {
        this.roaming = roaming
    }

    fun setInService(inService: Boolean) {
        this.inService = inService
    }

    fun setLevel(level: Int) {
        this.level = level
    }

    fun setMinLevel(minLevel: Int) {
        this.minLevel = minLevel
    }


}
