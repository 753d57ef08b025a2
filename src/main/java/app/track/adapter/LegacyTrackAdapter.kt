/*
 * Reports an event through NearMeStatistics.onBaseEvent as a CustomEvent carrying the category,
 * event id and the raw param map, along with the caller's context and app id.
 */
package app.track.adapter

import android.content.Context
import com.heytap.statistics.NearMeStatistics
import com.heytap.statistics.event.CustomEvent
import logging.Logger

internal class LegacyTrackAdapter(private val context: Context, private val logger: Logger) : TrackAdapter() {

    override fun track(appId: Int, categoryId: String, eventId: String) {
        logger.log("TrackAdapter", "V1TrackAdapter.track ${getParams().toString()}")

        NearMeStatistics.onBaseEvent(
            context,
            appId,
            CustomEvent(categoryId, eventId, getParams())
        )
    }

}
