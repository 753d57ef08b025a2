/*
 * Holds one saved contact with its number, contact data and added time, which Gson reads and
 * writes under fixed JSON names; the companion parses a JSON array of them.
 */
package app.autocall

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.oplus.sos.utils.LogUtil
import java.lang.reflect.Type

data class SavedContactData(
    @SerializedName("number") val number: String,
    @SerializedName("contactData") val contactData: String,
    @SerializedName("addedTime") val addedTime: Long
) {
    companion object {
        /**
         * The TypeToken keeps the List element type that erasure would lose, so Gson builds
         * SavedContactData items.
         */
        private val type2: Type = object : TypeToken<List<SavedContactData>>() {}.type

        fun parseSavedContacts(jsonString: String): List<SavedContactData>? {
            return try {
                Gson().fromJson(jsonString, type2)
            } catch (e: JsonSyntaxException) {
                LogUtil.logErrorTagged("SavedContactData", "getSavedContactData error, $e")
                null
            }
        }
    }
}
