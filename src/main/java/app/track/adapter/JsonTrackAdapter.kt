/*
 * Sends an event to the IdentityStore instance with id 20214L, passing the collected params as a
 * JSONObject tagged with the category and event id.
 */
package app.track.adapter

import logging.Logger
import track.IdentityStore

internal class JsonTrackAdapter(private val logger: Logger) : TrackAdapter() {

    override fun track(appId: Int, categoryId: String, eventId: String) {
        logger.log("TrackAdapter", "V3TrackAdapter.track ${getParams()}")

        val json = toJsonObject(getParams())

        IdentityStore.getInstance(20214L)
            .trackEvent(categoryId, eventId, json)
    }

}
