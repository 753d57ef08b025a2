package app.utils

import com.oplus.sos.feature.SpecialFunction

/**
 * Limits that apply to the user's emergency contact list.
 */
object EmergencyUtils {
    /**
     * Most emergency contacts that may be stored: the limit of this build, from [SpecialFunction]
     * (its config value, else 5 on the India version and 3 elsewhere).
     */
    @JvmStatic
    val EMERGENCY_CONTACT_MAX_SIZE: Int
        get() = SpecialFunction.maxEmergencyContactsSize
}
