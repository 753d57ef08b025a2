/*
 * Builds the one-line label shown for an emergency contact, joining name and number with a space;
 * when the phone-number-hidden setting is on, both parts go through the SosSettingsUtils
 * formatters first.
 */
package viewmodel

import android.content.Context
import android.text.TextUtils
import app.autocall.ContactEntry
import com.oplus.sos.utils.SosSettingsUtils

object ContactLabelUtil {

    @JvmStatic
    fun buildContactLabel(context: Context, contact: ContactEntry): String {
        // With numbers hidden, both parts go through SosSettingsUtils formatting; an empty name leaves
        // the number alone.
        return if (SosSettingsUtils.isPhoneNumberHidden(context)) {
            val formattedName = SosSettingsUtils.formatContactName(context, contact.name, contact.number2)
            val formattedNumber = SosSettingsUtils.getContactDisplayName(context, "", contact.number2)
            if (TextUtils.isEmpty(formattedName)) {
                formattedNumber!!
            } else {
                "$formattedName $formattedNumber"
            }
        } else {
            formatContactNameAndNumber(contact)
        }
    }

    @JvmStatic
    fun formatContactNameAndNumber(contact: ContactEntry): String {
        // TextUtils.isEmpty is true for a null name and for an empty one, and either gives just
        // number2; a name "A" with number2 "1" gives "A 1".
        return if (TextUtils.isEmpty(contact.name)) {
            contact.number2
        } else {
            "${contact.name} ${contact.number2}"
        }
    }
}
