package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep

/**
 * The cloud rule of one event (eventType is its group): how it is uploaded (upload mode, data
 * type, networks accepted), which head fields it carries (headSwitch bits) and its track type.
 */
@Keep
data class EventRuleEntity(
    var eventType: String = "",
    var eventId: String = "",
    var uploadType: Int = 1,
    var dataType: Int = 0,
    var acceptNetType: String? = null,
    var headSwitch: Long = -1L,
    var trackType: Int = 1
)
