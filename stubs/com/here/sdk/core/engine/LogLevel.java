// Stand-in for the vendor map SDK (not served): the engine's log levels.
package com.here.sdk.core.engine;

public enum LogLevel {
    LOG_LEVEL_INFO,
    LOG_LEVEL_WARNING,
    LOG_LEVEL_ERROR,
    LOG_LEVEL_FATAL,
    LOG_LEVEL_OFF
}
