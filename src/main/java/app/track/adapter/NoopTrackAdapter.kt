/*
 * Drops every event; the factory returns it when no statistics backend is available.
 */
package app.track.adapter

internal class NoopTrackAdapter : TrackAdapter() {
    override fun track(appId: Int, categoryId: String, eventId: String) {
        // Do none
    }
}
