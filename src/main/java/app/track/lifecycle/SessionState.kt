package app.track.lifecycle

import app.track.SessionIdHelper

/**
 * What the preset events tell of the session that ended: its id, how long the app has been in
 * the background since, and why it ended. A background stop leaves an exit pending until the next
 * start sends it.
 */
internal object SessionState {
    private var backgroundSessionId: String? = null
    private var backgroundSince = 0L
    private var exitReason = ""

    fun recordBackground() {
        backgroundSessionId = SessionIdHelper.getSessionId()
        backgroundSince = System.currentTimeMillis()
        exitReason = "background"
    }

    fun hasPendingExit(): Boolean = backgroundSessionId != null

    fun getBackgroundSessionId(): String = backgroundSessionId ?: SessionIdHelper.getSessionId()

    fun getBackgroundSessionTime(): Long = if (backgroundSince == 0L) 0L else System.currentTimeMillis() - backgroundSince

    fun getExitReason(): String = exitReason

    fun reset() {
        backgroundSessionId = null
        backgroundSince = 0L
    }
}
