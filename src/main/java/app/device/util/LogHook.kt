package app.device.util

/**
 * Hook interface to determine whether a particular log statement should be
 * enabled
 */
interface LogHook {

  /**
   * Answers whether this log statement should be enabled.
   *
   * @param tag The tag for the log statement.
   * @param format The string format of log statement which doesn't contain
   * formatted arguments.
   * @param throwable The exception passed to log as a parameter of log
   * statement, it can be null when doubt.
   * @param args Arguments may be used to produce log (after formatted).
   * @return True if this log statement is enabled, false otherwise.
   */
  fun isVerboseLoggable(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean

  /**
   * The remaining methods follow the isVerboseLoggable contract, each for its own log level.
   */
  fun isDebugLoggable(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean

  fun isInfoLoggable(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean

  fun isWarnLoggable(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean

  fun isErrorLoggable(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean
}
