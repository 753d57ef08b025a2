package t6

import androidx.annotation.Keep

/** An upload domain from the cloud: tag BIZ is for business events, TECH for technical ones. */
@Keep
data class GlobalDomain(
    var tag: String = "",
    var domain: String = ""
)
