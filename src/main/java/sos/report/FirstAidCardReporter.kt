/*
 * Builds comma-separated lists of first aid card field labels and sends them as a statistics
 * event. reportFirstAidCard chooses one of four outcomes from isEdit and isCreate. For a saved
 * creation it lists the fields that hold a value, and for a saved edit it lists the fields whose
 * text differs from the value given in the map. Both builders read text only from input and jump
 * preferences, and both pass through appendFieldLabel, which maps preference keys to labels and
 * places the separators.
 */
package sos.report

import android.text.TextUtils
import com.garberex.appcompat.preference.COUIInputPreference
import com.garberex.appcompat.preference.COUIJumpPreference
import com.garberex.appcompat.preference.COUIPreference
import java.util.ArrayList
import java.util.HashMap
import satellite.AppContextHolder
import satellite.StringRes
import sos.statistics.SosStatistics

object FirstAidCardReporter {

    @JvmStatic
    fun buildCreateInfo(preferenceList: ArrayList<COUIPreference>): String {
        val buffer = StringBuffer()
        for (each in preferenceList) {
            if (each is COUIInputPreference) {
                val content = each.content.toString()
                appendIfFilled(each.key, content, buffer)
            } else if (each is COUIJumpPreference) {
                val assignment = each.assignment.toString()
                appendIfFilled(each.key, assignment, buffer)
            }
        }
        return buffer.toString()
    }

    @JvmStatic
    fun appendIfFilled(key: String, spContent: String?, stringBuffer: StringBuffer) {
        if (!TextUtils.isEmpty(spContent)) {
            if (spContent != AppContextHolder.getContext().getString(StringRes.notSet)) {
                appendFieldLabel(key,stringBuffer)
            }
        }
    }

    @JvmStatic
    fun buildEditInfo(
        preferenceMap: Map<COUIPreference, String>
    ): String {
        val buffer = StringBuffer()
        for ((each, spContent) in preferenceMap) {
            if (each is COUIInputPreference) {
                val content = each.content.toString()
                appendIfChanged(each.key, spContent, content, buffer)
            } else if (each is COUIJumpPreference) {
                val assignment = each.assignment.toString()
                appendIfChanged(each.key, spContent, assignment, buffer)
            }
        }
        return buffer.toString()
    }

    @JvmStatic
    fun appendIfChanged(
        key: String,
        spContent: String,
        prefContent: String,
        stringBuffer: StringBuffer
    ) {
        // This is plain string equality, so a difference only in case or whitespace still counts
        // as a change.
        if (prefContent == spContent) {
            return
        }
        appendFieldLabel(key, stringBuffer)
    }

    @JvmStatic
    fun appendFieldLabel(key: String,stringBuffer: StringBuffer){
        // A comma goes before every label except the first, so Name followed by Blood_type gives
        // "Name,Blood_type". Keys not listed below map to an empty label, but the comma is still
        // written.
        if (stringBuffer.isNotEmpty()) {
            stringBuffer.append(",")
        }
        stringBuffer.append( when (key) {
            "pref_first_aid_info_name" -> {
                "Name"
            }

            "pref_first_aid_info_blood_type" -> {
                "Blood_type"
            }

            "pref_first_aid_info_blood_rh_type" -> {
                "Rh_blood_type"
            }

            "pref_first_aid_info_allergies" -> {
                "Allergies"
            }

            "pref_first_aid_info_medication" -> {
                "Medications"
            }

            "pref_first_aid_info_sex" -> {
                "Sex"
            }

            "pref_first_aid_info_year_of_birth" -> {
                "Date"
            }

            "pref_first_aid_info_height" -> {
                "Height"
            }

            "pref_first_aid_info_weight" -> {
                "Weight"
            }

            "pref_first_aid_info_address" -> {
                "Address"
            }

            "pref_first_aid_info_medical_condition" -> {
                "Medical_conditions"
            }

            "pref_first_aid_info_remarks" -> {
                "Remarks"
            }

            else -> {
                ""
            }
        } )
    }

    @JvmStatic
    fun reportFirstAidCard(
        isEdit: Boolean,
        preferenceMap: Map<COUIPreference, String>,
        preferenceList: ArrayList<COUIPreference>,
        isCreate: Boolean
    ) {
        // Each branch puts exactly one create or edit flag into the map, so it is never empty when
        // checked below. An info entry is added only for a saved action that lists at least one
        // field.
        var params: HashMap<String, String> = hashMapOf()
        if (isEdit) {
            if (isCreate) {
                params["creat_card"] = "Yes"
                val createInfo = buildCreateInfo(preferenceList)
                if (!TextUtils.isEmpty(createInfo)) {
                    params["card_info_creat"] = createInfo
                }
            } else {
                params["edit_card"] = "Yes"
                val editInfo = buildEditInfo(preferenceMap)
                if (!TextUtils.isEmpty(editInfo)) {
                    params["card_info_edit"] = editInfo
                }
            }
        } else {
            if (isCreate) {
                params["creat_card"] = "No"
            }else{
                params["edit_card"] = "No"
            }
        }
        if (params.isNotEmpty()) {
            SosStatistics.trackCommon(
                AppContextHolder.getContext(), "01",
                "1011", params
            )
        }
    }
}
