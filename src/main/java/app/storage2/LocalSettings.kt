package app.storage2

import app.track.AppRuntime

/** The track SDK's own settings of this process (track types the user switched, ...), kept in app preferences. */
object LocalSettings {
    private val store: PrefStore by lazy { SharedPrefStore(AppRuntime.getContext(), "track_local_settings") }

    fun getInstance(): PrefStore = store
}
