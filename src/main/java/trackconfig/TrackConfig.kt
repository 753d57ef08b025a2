package trackconfig

/** An app's own statistics sink: given to TrackAdapter.create, it takes the app's events instead of a statistics SDK. */
interface TrackConfig {
    fun track(appId: Int, categoryId: String, eventId: String, params: Map<String, String>)
}
