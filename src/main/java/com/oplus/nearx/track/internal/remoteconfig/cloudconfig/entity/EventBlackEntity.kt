package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep

/**
 * A blacklisted event (eventType is its group): dropped, for the listed operators only when
 * operationBlackList is set; with blackKey, only those property keys are removed from it.
 */
@Keep
data class EventBlackEntity(
    var eventType: String = "",
    var eventId: String = "",
    var blackKey: String = "",
    var operationBlackList: String? = null
)
