// Stand-in for the vendor map SDK (not served): receives the engine's log messages.
package com.here.sdk.core.engine;

public interface LogAppender {
    void log(LogLevel level, String message);
}
