/*
 * Starts the flows for adding emergency contacts, capped at five in total. Without existing
 * emergency contacts it opens an external contact-picker intent, falling back to the system phone
 * picker; with some, it opens AddContactsActivity. Each launch uses its own request code (0, 1,
 * 2), so results can be told apart.
 */
package com.oplus.sos.lowbattery

import android.content.Intent
import com.oplus.sos.ui.PermissionPreferenceFragment
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SOSUtils
import satellite.StringRes

open class LowBatteryFragment : PermissionPreferenceFragment() {
    private val logTag: String = this.javaClass.simpleName

    /**
     * If no activity handles this action, the error is logged and the system phone picker is tried
     * instead.
     */
    private fun startOppoContactIntent(limit: Int) {
        val intent = Intent("oppo.intent.action.OPPO_FOR_SMS")
        intent.putExtra("recipientLimitNumbers", limit)
        intent.putExtra("addContactCompose", true)
        SOSUtils.getLabelIntent(activity, intent, StringRes.contact_picker_label)
        try {
            startActivityForResult(intent, 0)
        } catch (e: Exception) {
            LogUtil.logErrorTagged(logTag, "addContactByOppoContact has an error" + e)
            startOriginalContactPicker()
        }
    }

    /**
     * The phone_v2 type makes the system picker return a phone number. A failure here is only
     * logged, so nothing opens.
     */
    private fun startOriginalContactPicker() {
        val intent = Intent(Intent.ACTION_PICK)
        intent.setType("vnd.android.cursor.dir/phone_v2")
        try {
            startActivityForResult(intent, 1)
        } catch (exception1: Exception) {
            LogUtil.logErrorTagged(logTag, "addContactByOriginal has an error.$exception1")
        }
    }

    private fun startNewContactActivity(limit: Int) {
        val intent = Intent(activity, AddContactsActivity::class.java)
        intent.putExtra("recipientLimitNumbers", limit)
        try {
            startActivityForResult(intent, 2)
        } catch (e: Exception) {
            LogUtil.logErrorTagged(logTag, "addNewContacts has an error.$e")
        }
    }

    fun startAddContactFlow(currentCount: Int) {


        // For example, a currentCount of 3 allows 2 more; at 5 the limit is 0 and is still passed
        // on.
        val limitNewContactsSize = 5 - currentCount
        val emergencyContacts = SOSUtils.getMyEmergencyContacts()
        LogUtil.logInfoTagged(logTag, "limitNewContactsSize: $limitNewContactsSize")

        if (emergencyContacts.isEmpty()) {
            startOppoContactIntent(limitNewContactsSize)
        } else {
            startNewContactActivity(limitNewContactsSize)
        }
    }

    companion object {
    }
}
