package app.autocall

import app.location.RemoteGuardInfo

interface ContactEntry {

    fun getName(): String

    fun isEmergency(): Boolean

    fun isAutoDial(): Boolean

    /**
     * mergeContacts compares this value with plain string equality to detect duplicates.
     */
    fun getNumber2(): String

    fun getDisplayName(): String

    fun getSource(): RemoteGuardInfo

    fun isValid(): Boolean

    fun setEmergency(emergency: Boolean)
}
