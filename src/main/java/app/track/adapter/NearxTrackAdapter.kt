/*
 * Commits an event to the Nearx TrackContext of the given app id, copying each param onto a
 * TrackEvent built with an empty first argument and the event id.
 */
package app.track.adapter

import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.event.TrackEvent
import logging.Logger

internal class NearxTrackAdapter(private val logger: Logger) : TrackAdapter() {

    override fun track(appId: Int, categoryId: String, eventId: String) {
        logger.log("TrackAdapter", "V2TrackAdapter.track ${getParams().toString()}")

        val event = TrackEvent("", eventId)

        getParams().forEach {
            event.add(it.key, it.value)
        }

        event.commit(TrackContext.get(appId))
    }

}
