/*
 * Backs an emergency-number picker dialog whose entries form one flat index space: public numbers
 * first, then emergency contacts, then a final manual-input entry. Display names, display values,
 * checked state and selection all use that order. The default number's type chooses where its
 * index falls: 0 searches public numbers, 1 searches contacts, and any other type points at manual
 * input.
 */
package viewmodel

import android.app.Application
import app.autocall.ContactEntry
import com.oplus.sos.model.DefaultEmergencyNum
import com.oplus.sos.utils.LogUtil
import oc.PrefStringRes
import satellite.AppContextHolder
import satellite.StringRes

data class EmergencyNumSelectDialogData(
    val publicEmergencyNumbers: Array<ContactEntry> = emptyArray(),
    val emergencyContacts: Array<ContactEntry> = emptyArray(),
    private val defaultNumber: DefaultEmergencyNum? = null,
    private val defaultIndex: Int = 0
) {

    private val application: Application = AppContextHolder.getApplication()
    private val noDefault: Boolean = defaultNumber == null

    /**
     * The manual-input entry lies outside this list, so it yields null. For example, with 2 public
     * numbers and 3 contacts, index 1 is public (type 0), index 3 is contacts[1] (type 1), and
     * index 5 gives null.
     */
    fun getSelectedData(index: Int): SelectedData? {
        val list = mutableListOf<ContactEntry>()
        list.addAll(publicEmergencyNumbers)
        list.addAll(emergencyContacts)
        return if (index in list.indices) {
            SelectedData(
                contact = list[index],
                type = if (index < publicEmergencyNumbers.size) 0 else 1
            )
        } else {
            LogUtil.logWarnTagged(TAG, "get: index $index out of bound")
            null
        }
    }

    /**
     * At most one entry is true, and none is true when the default is absent or not matched.
     */
    fun getCheckedState(): BooleanArray {
        val names = getDisplayNames()
        return BooleanArray(names.size) { index ->
            index == findDefaultIndex()
        }
    }

    /**
     * Returns the index as passed in, not the one found by findDefaultIndex.
     */
    fun getDefaultIndex(): Int = defaultIndex

    /**
     * Only a manual-input default (type 2) yields its number; all other defaults give an empty
     * string.
     */
    fun getDefaultNumber(): String = defaultNumber?.let {
        when (it.type) {
            2 -> it.number
            else -> ""
        }
    } ?: ""

    fun getDefaultNumDisplay(): String {
        val checkIndex = findDefaultIndex()
        // An index of -1 (no default, or no match) shows the no-default label.
        return if (checkIndex !in 0 until getDisplayNames().size) {
            LogUtil.logDebugTagged(TAG, "getDefaultNumDisplay: checkIndex=$checkIndex")
            application.getString(StringRes.noDefaultNumber)
        } else {
            getDisplayNames()[checkIndex].toString()
        }
    }

    fun getDisplayNames(): Array<CharSequence> {
        return mutableListOf<CharSequence>().apply {
            addAll(publicEmergencyNumbers.map { number ->
                ContactLabelUtil.formatContactNameAndNumber(number)
            })
            addAll(emergencyContacts.map { contact ->
                contact.name.takeIf { it.isNotEmpty() } ?: contact.number2
            })
            add(application.getString(PrefStringRes.manualInput))
        }.toTypedArray()
    }

    fun getDisplayValues(): Array<CharSequence> {
        return mutableListOf<CharSequence>().apply {
            addAll(publicEmergencyNumbers.map { "" })
            addAll(emergencyContacts.map { contact ->
                contact.number2.takeIf { contact.name.isNotEmpty() } ?: ""
            })
            add("")
        }.toTypedArray()
    }

    fun isDefaultEmpty(): Boolean = noDefault

    private fun findDefaultIndex(): Int {
        if (defaultNumber == null) return -1

        return when (defaultNumber.type) {
            0 -> {
                publicEmergencyNumbers.indexOfFirst { number ->
                    number.number2 == defaultNumber.number
                }
            }
            1 -> {
                val index = emergencyContacts.indexOfFirst { contact ->
                    contact.number2 == defaultNumber.number
                }
                // A contact match is offset past the public numbers, e.g. 2 public numbers and a
                // match at 1 give 3.
                if (index > -1) publicEmergencyNumbers.size + index else -1
            }
            else -> publicEmergencyNumbers.size + emergencyContacts.size
        }
    }

    data class SelectedData(val contact: ContactEntry, val type: Int)

    companion object {
        private const val TAG = "EmergencyNumSelectDialogData"
    }
}
