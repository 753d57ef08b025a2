package smsformat

import com.oplus.sos.R
import satellite.AppContextHolder

/**
 * The satellite mark of the texts sent in satellite mode: [suffix] follows the prefix of each
 * text and the words before the location link, and [format] ends a text with the sender's number,
 * since a text that comes over the satellite may not show it.
 */
object SmsSuffixHelper {
    val suffix: String
        get() = AppContextHolder.appContext.getString(R.string.satellite_sms_suffix)

    /** [text] as sent over the satellite to [to] from [from]; unchanged when the own number is unknown. */
    @Suppress("UNUSED_PARAMETER")
    fun format(text: String, to: String, from: String): String =
        if (from.isEmpty()) text else text + AppContextHolder.appContext.getString(R.string.satellite_sms_sender, from)
}
