package com.here.app.wego.auto.plugin

import android.util.Log
import com.here.app.wego.CallQueue
import com.here.app.wego.auto.common.AmplitudeEvent
import com.here.app.wego.auto.common.AmplitudeProperty
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Analytics reporting plugin that forwards events to Flutter over a method channel.
 *
 * Events are queued until the Flutter side reports that it is ready.
 */
class AnalyticsPlugin private constructor(messenger: BinaryMessenger) :
  MethodChannel.MethodCallHandler {
  companion object {
    private const val TAG = "AnalyticsPlugin"
    private const val MAIN_METHOD_CHANNEL = "com.here.app.wego.Amplitude"

    /**
     * Each registration replaces the previous instance, so `instance` always points at the most
     * recently registered channel.
     */
    private var activeInstance: AnalyticsPlugin? = null
    val instance: AnalyticsPlugin? get() = activeInstance

    /**
     * Hook up this channel to the specified Messenger and start listening on it.
     */
    fun registerChannel(messenger: BinaryMessenger) {
      val channel = MethodChannel(messenger, MAIN_METHOD_CHANNEL)
      // The instance is created before the channel is attached, so `channel` is set through the
      // nullable reference right after the handler is installed.
      activeInstance = AnalyticsPlugin(messenger)

      channel.setMethodCallHandler(activeInstance)
      activeInstance?.channel = channel
    }
  }

  /**
   * Assigned by registerChannel; reading it before registration throws.
   */
  private lateinit var channel: MethodChannel
  private val callQueue: CallQueue = CallQueue()

  fun logAnalyticsEvent(
    amplitudeEvent: AmplitudeEvent,
    property: AmplitudeProperty? = null
  ){
    // Payload shape sent to Flutter: "name" holds the event name and the optional "params" holds
    // the property map.
    val map = mutableMapOf<String, Any>()

    // Add event name
    map["name"] = amplitudeEvent.eventName

    // Add event properties
    if(property != null) {
      // A single property becomes a one-entry map, so both logging methods send "params" in the
      // same shape.
      val propertyMap = mapOf( property.propertyName to property.propertyValue)
      map["params"] = propertyMap
    }
    // Events are queued rather than sent, so events logged before Flutter reports "onReady" are
    // not lost.
    callQueue.enqueue("trackEvent", map)
  }

  fun logAnalyticsEventWithProperties(
    amplitudeEvent: AmplitudeEvent,
    propertiesMap: Map<String, String>? = null
  ){
    val map = mutableMapOf<String, Any>()

    // Add event name
    map["name"] = amplitudeEvent.eventName

    // Add event properties
    if(propertiesMap != null) {
      map["params"] = propertiesMap
    }
    callQueue.enqueue("trackEvent", map)
  }

  /**
   * Handles method calls from this plugin's FlutterMethodChannel bound to the Auto messenger.
   *
   * @param call   has a #method which is the incoming method call name.
   * @param result return the result to the Flutter side.
   */
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    Log.i(TAG, "onMethodCall: ${call.method}")
    when (call.method) {
        "onReady" -> {
          callQueue.connect(channel)
          result.success(null)
        }
        else -> {
          Log.e(TAG, "onMethodCall: ${call.method} not implemented!")
          result.notImplemented()
        }
      }
    }
}
