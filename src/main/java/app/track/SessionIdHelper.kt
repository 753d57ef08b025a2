/*
 * Holds a random UUID session id, created on the first getSessionId call and reused until
 * refreshSessionId replaces it with a fresh one.
 */
package app.track

import app.device.util.LogManager
import java.util.UUID

/**
 * 用于统一管理SessionId
 * 包含SessionId的获取更新等方法
 * */
object SessionIdHelper {

    private var sessionId: String? = null

    fun getSessionId(): String {
        return sessionId ?: UUID.randomUUID().toString().apply {
            sessionId = this
        }
    }

    fun refreshSessionId() {
        LogManager.getLogger().log("SessionIdHelper", "updateSessionId")
        sessionId = UUID.randomUUID().toString()
    }
}
