/*
 * Describes a named, keyed tracking configuration with an optional source and target StdId.
 */
package app.track

import track.StdId

interface TrackConfigSource {
    fun getName(): String

    fun getSource(): StdId?

    fun getTarget(): StdId?

    fun getKey(): String
}
