package com.heytap.common

/** Stand-in for the vendor network SDKs' log level (com.heytap.common.LogLevel). */
enum class LogLevel {
    LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARNING, LEVEL_ERROR, LEVEL_NONE
}
