/*
 * Implements LogHook by answering every level's check with one flag, so all levels are enabled or
 * disabled together; the companion instance is created lazily on first access and then shared.
 */
package app.device.util

class NoOpLogHook() : LogHook {

  companion object {
    val instance: NoOpLogHook by lazy {
      NoOpLogHook()
    }
  }

  /**
   * Starts false and nothing in this class changes it, so every check returns false.
   */
  private var enabled: Boolean = false

  override fun isVerboseLoggable(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean {
    return enabled
  }

  override fun isDebugLoggable(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean {
    return enabled
  }

  override fun isInfoLoggable(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean {
    return enabled
  }

  override fun isWarnLoggable(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean {
    return enabled
  }

  override fun isErrorLoggable(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean {
    return enabled
  }
}
