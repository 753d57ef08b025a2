package crash

import annotations.JsonFieldAlias
import model.ExtraInfo

/**
 * One crash as it is reported: the app id (module) whose catcher took it, and the crash's
 * properties (thread, stack, version, extra facts) for the $app_crash event.
 */
class ReportUtils(
    val moduleId: Long,
    @JsonFieldAlias("\$thread_name")
    val threadName: String,
    @JsonFieldAlias("\$exception")
    val exception: String,
    @JsonFieldAlias("\$version")
    val version: String,
    @JsonFieldAlias("\$extra_info")
    val extra: String?
) {
    companion object {
        fun of(moduleId: Long, thread: Thread, e: Throwable, version: String, extraInfo: ExtraInfo?) =
            ReportUtils(moduleId, thread.name, android.util.Log.getStackTraceString(e), version, extraInfo?.info)
    }
}
