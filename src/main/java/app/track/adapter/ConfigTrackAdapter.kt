/*
 * Passes each tracked event to the app's statistics sink, logging the parameters first.
 */
package app.track.adapter

import android.content.Context
import logging.Logger
import trackconfig.TrackConfig

/** Hands the events to the app's own statistics sink ([TrackConfig]). */
internal class ConfigTrackAdapter(
    private val context: Context,
    private val config: TrackConfig,
    private val logger: Logger
) : TrackAdapter() {

    override fun track(appId: Int, categoryId: String, eventId: String) {
        logger.log("TrackAdapter", "ConfigTrackAdapter.track ${getParams()}")
        // Id, category and event pass unchanged, with the base adapter's current parameters.
        config.track(appId, categoryId, eventId, getParams())
    }
}
