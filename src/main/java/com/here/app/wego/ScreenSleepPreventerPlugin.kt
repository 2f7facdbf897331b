/*
 * Lets Flutter code turn keep-screen-on on and off for the host activity over a method channel.
 * registerChannel creates a new handler on each call, binds it to the activity through a weak
 * reference and installs it on the channel. Each successful reply echoes the method name.
 */
package com.here.app.wego

import android.app.Activity
import android.view.WindowManager
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference

class ScreenSleepPreventerPlugin private constructor() : MethodChannel.MethodCallHandler {
    /**
     * Weak so the handler does not keep a finished activity alive; once the reference is cleared,
     * calls still reply with success but change no flags.
     */
    private lateinit var activity: WeakReference<Activity>

    companion object {
        private var activeInstance: ScreenSleepPreventerPlugin? = null

        fun registerChannel(activity: Activity, messenger: BinaryMessenger) {
            val channel = MethodChannel(messenger, "com.here.app.wego.screen_sleep_preventer_plugin")

            val callbackPlugin = ScreenSleepPreventerPlugin()
            // Only the latest instance is kept; each new registration replaces it.
            activeInstance = callbackPlugin
            callbackPlugin.activity = WeakReference(activity)

            channel.setMethodCallHandler(callbackPlugin)
        }
    }

    /**
     * Method names other than the two handled here get notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) =
        when(call.method) {
            "enableScreenAlwaysOn" -> {
                activity.get()?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                result.success("enableScreenAlwaysOn")
            }
            "disableScreenAlwaysOn" -> {
                activity.get()?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                result.success("disableScreenAlwaysOn")
            }
            else -> {
                result.notImplemented()
            }
        }
}
