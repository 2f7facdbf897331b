/*
 * Copies logcat output to a file in a logs directory under the app's external files directory, and
 * only when the developer-options build flag is set. start launches a logcat child process and
 * keeps it; stop ends that process.
 */
package com.here.app.wego

import android.content.Context
import android.util.Log

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Logger {
    private var process: Process? = null

    fun start(context: Context) {
        if (!BuildConfig.DEVELOPER_OPTIONS_FEATURE_ENABLED) {
            return
        }
        try {
            val dateFormatter = SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.getDefault())
            val logDir = File(context.getExternalFilesDir(null), "logs")
            if (!logDir.exists()) logDir.mkdirs()
            // Named by the start time to the second, so two starts within the same second use the
            // same file name.
            val logFile = "${dateFormatter.format(Date())}.log"
            val logFilePath = File(logDir, logFile).absolutePath
            Log.w("LOGGER", logFilePath)
            // The process is kept so stop can destroy it. Any exception from these steps is
            // logged, and start returns without logging "Started".
            process = Runtime.getRuntime().exec("logcat -f $logFilePath")
        } catch (e: Exception) {
            Log.w("LOGGER", "Unable to start logcat listener")
            return
        }
        Log.w("LOGGER", "Started")
    }

    fun stop() {
        if (!BuildConfig.DEVELOPER_OPTIONS_FEATURE_ENABLED) {
            return
        }
        process?.destroy()
        Log.w("LOGGER", "Stopped")
    }
}
