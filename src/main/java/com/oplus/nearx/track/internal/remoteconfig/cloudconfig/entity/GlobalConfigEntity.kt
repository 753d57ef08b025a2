package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import androidx.annotation.Keep

/** One setting of the track SDK's own global config. */
@Keep
data class GlobalConfigEntity(
    var key: String = "",
    var value: String = ""
)
