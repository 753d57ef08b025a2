/*
 * Describes one search entry that opens EldeTorDisplayActivity with the first aid information
 * action. It keeps the interfaces' default package name, keywords and icon, and supplies its own
 * key, title and title ids.
 */
package app.sos.info

import com.oplus.sos.eldetor.EldeTorDisplayActivity
import satellite.StringRes

class FirstAidInfo : SosSearchItem {
    override val packageName: String
        get() = super.packageName
    override val className: String
        get() = EldeTorDisplayActivity::class.java.name
    /**
     * Order matters here: the parent title comes first, then this item's title. SearchDataHelper
     * joins them with semicolons in this order.
     */
    override val titleIds: IntArray
        get() = intArrayOf(
            StringRes.parentTitle,
            title
        )

    override val action: String
        get() = "oplus.intent.action.FIRST_AID_INFORMATION_DISPLAY"
    override val keywordIds: IntArray?
        get() = super.keywordIds
    override val key: String
        get() = "com.oplus.sos.medical_information"
    override val title: Int
        get() = StringRes.eldeTorTitle
    override val icon: Int
        get() = super.icon
}
