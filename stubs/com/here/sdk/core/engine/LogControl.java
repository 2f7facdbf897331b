// Stand-in for the vendor map SDK (not served): where the engine's log goes (the stand-in engine logs nothing).
package com.here.sdk.core.engine;

public final class LogControl {
    private static boolean loggingToConsole = true;
    private static LogLevel appenderLevel;
    private static LogAppender appender;

    private LogControl() {
    }

    public static synchronized void disableLoggingToConsole() {
        loggingToConsole = false;
    }

    public static synchronized void setAppender(LogLevel level, LogAppender logAppender) {
        appenderLevel = level;
        appender = logAppender;
    }
}
