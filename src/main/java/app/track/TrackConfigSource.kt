package app.track

import track.StdId

/**
 * Describes one track config: a name, a key, and source and target ids.
 */
interface TrackConfigSource {
    val name: String

    val source: StdId

    val target: StdId

    val key: String
}
