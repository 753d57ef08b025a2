package com.heytap.aldator.libcommon.config;

/** Stand-in for the sync SDK's console log levels; a message shows when its level is at least the configured one. */
public enum CloudLogLevel {
    LEVEL_VERBOSE(1), LEVEL_DEBUG(2), LEVEL_INFO(3), LEVEL_WARNING(4), LEVEL_ERROR(5), LEVEL_NONE(6);

    public final int logLevel;

    CloudLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
