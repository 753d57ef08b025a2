/*
 * Logging levels in declaration order, from LEVEL_VERBOSE up to LEVEL_NONE.
 */
package app.net

enum class LogLevel2 {
    LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARNING, LEVEL_ERROR, LEVEL_NONE
}
