package com.oplus.nearx.track.internal.remoteconfig

import app.device.util.LogManager

/** The log hook the track SDK gives the cloud-config SDK: its lines go to the track log. */
class TrackLogHook {
    fun log(tag: String, msg: String) = LogManager.getLogger().debug(tag, msg)
}
