/*
 * Declares a single no-argument callback, onUpdate, for signalling remote config updates.
 */
package com.oplus.nearx.track.internal.remoteconfig

internal interface RemoteConfigCallback {
    fun onUpdate()
}
