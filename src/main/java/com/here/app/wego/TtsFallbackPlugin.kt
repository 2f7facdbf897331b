package com.here.app.wego

import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.speech.tts.TextToSpeech
import android.util.Log

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * TtsFallbackPlugin
 *
 * Provides a MethodChannel through which the Flutter layer can request that the
 * Android system open its TTS language-data installation screen.
 *
 * Channel name : com.here.app.wego.tts_fallback/main
 * Method       : installTTS  (no arguments)
 */
class TtsFallbackPlugin private constructor(
    private val applicationContext: Context
) : MethodChannel.MethodCallHandler {

    companion object {
        /**
         * Each call builds a new channel and handler; the handler keeps the given context for
         * every later call.
         */
        fun registerChannel(
            context: Context,
            messenger: BinaryMessenger
        ) = MethodChannel(messenger, "com.here.app.wego.tts_fallback/main")
            .setMethodCallHandler(TtsFallbackPlugin(context))
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "installTTS") {
            // The Boolean goes back to Dart as the call's result, so Dart sees false only when
            // both screens failed to open.
            result.success(tryInstallTTS())
        } else {
            result.notImplemented()
        }
    }

    /**
     * Tries to open the Android TTS install-data screen.
     * Returns true if the screen was launched, false otherwise.
     */
    private fun tryInstallTTS(): Boolean {
        val intent = Intent().apply {
            action = TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA
            // The context here may be the application context rather than an activity, so the
            // activity needs a new task to start.
            flags = FLAG_ACTIVITY_NEW_TASK
        }

        return try {
            // startActivity throws when no activity handles the intent, which is how this falls
            // through to the settings screen.
            applicationContext.startActivity(intent)
            true
        } catch (e: Exception) {
            Log.w("TTS_FALLBACK", "Unable to start TTS install (${intent.action})")

            // Fallback to generic TTS settings screen
            val settingsIntent = Intent().apply {
                // Second attempt, used only when the install-data screen could not be opened.
                action = "com.android.settings.TTS_SETTINGS"
                flags = FLAG_ACTIVITY_NEW_TASK
            }

            try {
                applicationContext.startActivity(settingsIntent)
                true
            } catch (ex: Exception) {
                Log.w("TTS_FALLBACK", "Unable to start TTS settings (${settingsIntent.action})")
                false
            }
        }
    }
}
