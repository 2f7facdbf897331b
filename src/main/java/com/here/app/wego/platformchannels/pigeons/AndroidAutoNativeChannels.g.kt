/*
 * Carries messages between native Android Auto code and Dart over Flutter BasicMessageChannels.
 * The two data classes flatten to positional lists and are rebuilt from them. A shared codec tags
 * each class with its own type byte so it can pass through the standard encoding.
 * AndroidAutoFlutterApi.setUp registers one handler per Dart-to-native call, and each handler
 * replies with a one-element list or a wrapped error. AndroidAutoNativeMethods sends
 * native-to-Dart calls and turns each reply list into a Result. Channel names, including any
 * suffix, must match the Dart side exactly.
 */
package com.here.app.wego.platformchannels.pigeons

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** Generated class from Pigeon that represents data sent in messages. */
data class CalculateTripData (
  val destination: String,
  val origin: String? = null
) {
  companion object {
    /**
     * Reads fields by position: index 0 is destination and index 1 is origin. A list shorter than
     * two entries, or a null destination, throws here.
     */
    fun fromList(pigeonVar_list: List<Any?>): CalculateTripData {
      val destination = pigeonVar_list[0] as String
      val origin = pigeonVar_list[1] as String?
      return CalculateTripData(destination, origin)
    }
  }
  /**
   * This order must mirror fromList, because the peer decodes each field by its index.
   */
  fun toList(): List<Any?> {
    return listOf(
      destination,
      origin,
    )
  }
}

/** Generated class from Pigeon that represents data sent in messages. */
data class CalculateTripDataResponse (
  val from: String? = null,
  val to: String? = null,
  val routeChoices: List<Any?>? = null,
  val transportMode: String? = null
) {
  companion object {
    /**
     * All four fields are nullable, so null entries decode cleanly. routeChoices stays an untyped
     * list whose elements the caller must cast.
     */
    fun fromList(pigeonVar_list: List<Any?>): CalculateTripDataResponse {
      val from = pigeonVar_list[0] as String?
      val to = pigeonVar_list[1] as String?
      val routeChoices = pigeonVar_list[2] as List<Any?>?
      val transportMode = pigeonVar_list[3] as String?
      return CalculateTripDataResponse(from, to, routeChoices, transportMode)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      from,
      to,
      routeChoices,
      transportMode,
    )
  }
}

/**
 * Extends the standard codec with two tags: 129 marks a CalculateTripData and 130 a
 * CalculateTripDataResponse. Each tag is followed by that object's field list.
 */
private class AndroidAutoNativeChannelsPigeonCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return when (type) {
      129.toByte() -> {
        // If the payload after a tag is not a list, this yields null instead of throwing.
        return (readValue(buffer) as? List<Any?>)?.let {
          CalculateTripData.fromList(it)
        }
      }
      130.toByte() -> {
        return (readValue(buffer) as? List<Any?>)?.let {
          CalculateTripDataResponse.fromList(it)
        }
      }
      else -> super.readValueOfType(type, buffer)
    }
  }
  /**
   * Writes the tag byte, then the field list through writeValue, so the fields use the standard
   * encodings. These tags must stay equal to the ones readValueOfType checks.
   */
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
    when (value) {
      is CalculateTripData -> {
        stream.write(129)
        writeValue(stream, value.toList())
      }
      is CalculateTripDataResponse -> {
        stream.write(130)
        writeValue(stream, value.toList())
      }
      else -> super.writeValue(stream, value)
    }
  }
}

/** Calls from Dart that the native Android Auto side answers. */
interface AndroidAutoFlutterApi {
  fun onUseVehicleSensors(useVehicleSensors: Boolean)
  fun hidePhoneMap()
  fun showPhoneMap()

  companion object {
    /** The codec used by AndroidAutoFlutterApi. */
    val codec: MessageCodec<Any?> by lazy {
      AndroidAutoNativeChannelsPigeonCodec()
    }
    /** Sets up an instance of `AndroidAutoFlutterApi` to handle messages through the `binaryMessenger`. */
    @JvmOverloads
    fun setUp(binaryMessenger: BinaryMessenger, api: AndroidAutoFlutterApi?, messageChannelSuffix: String = "") {
      // An empty suffix keeps the base channel names. A suffix such as car appends .car, so
      // separate instances can share one messenger.
      val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.here_wego.AndroidAutoFlutterApi.onUseVehicleSensors$separatedMessageChannelSuffix", codec)
        // A null api clears the handler, which removes the native receiver for this message.
        if (api != null) {
          channel.setMessageHandler { message, reply ->
            val args = message as List<Any?>
            val useVehicleSensorsArg = args[0] as Boolean
            // On success the reply is listOf(null), a one-element list that Dart reads as success
            // with no value. Any Throwable is turned by wrapError into the error reply instead of
            // escaping into the messenger.
            val wrapped: List<Any?> = try {
              api.onUseVehicleSensors(useVehicleSensorsArg)
              listOf(null)
            } catch (exception: Throwable) {
              AndroidAutoNativeChannels_gKt.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.here_wego.AndroidAutoFlutterApi.hidePhoneMap$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // Takes no arguments, so the incoming message is ignored; replies follow the same
          // success and error shape as above.
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              api.hidePhoneMap()
              listOf(null)
            } catch (exception: Throwable) {
              AndroidAutoNativeChannels_gKt.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.here_wego.AndroidAutoFlutterApi.showPhoneMap$separatedMessageChannelSuffix", codec)
        if (api != null) {
          // Same pattern as hidePhoneMap, with no arguments.
          channel.setMessageHandler { _, reply ->
            val wrapped: List<Any?> = try {
              api.showPhoneMap()
              listOf(null)
            } catch (exception: Throwable) {
              AndroidAutoNativeChannels_gKt.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}

/** Calls from native Android Auto code to Dart. */
class AndroidAutoNativeMethods(private val binaryMessenger: BinaryMessenger, private val messageChannelSuffix: String = "") {
  companion object {
    /** The codec used by AndroidAutoNativeMethods. */
    val codec: MessageCodec<Any?> by lazy {
      AndroidAutoNativeChannelsPigeonCodec()
    }
  }

  /**
   * The reply value is cast to a nullable CalculateTripDataResponse, so Dart may answer null.
   */
  fun calculateTrip(dataArg: CalculateTripData, callback: (Result<CalculateTripDataResponse?>) -> Unit) {
    send("calculateTrip", listOf(dataArg)) { callback(it.map { reply -> reply as CalculateTripDataResponse? }) }
  }

  fun setMapViewOption(mapViewOptionArg: String, callback: (Result<Unit>) -> Unit) {
    // it.map { } drops the reply value and keeps only whether the call succeeded or failed.
    send("setMapViewOption", listOf(mapViewOptionArg)) { callback(it.map { }) }
  }

  fun setMapBrightnessAsPerCarSystemPrefs(valueArg: Boolean, callback: (Result<Unit>) -> Unit) {
    send("setMapBrightnessAsPerCarSystemPrefs", listOf(valueArg)) { callback(it.map { }) }
  }

  fun settingButtonClicked(callback: (Result<Unit>) -> Unit) {
    // Sends null as the message because this call carries no arguments.
    send("settingButtonClicked", null) { callback(it.map { }) }
  }

  fun settingsClosed(callback: (Result<Unit>) -> Unit) {
    send("settingsClosed", null) { callback(it.map { }) }
  }

  /**
   * Builds a new channel for every call. A reply list longer than one is an error triple of code,
   * message and details. A list of one entry or none is success with its first value. Any non-list
   * reply, such as null, becomes a connection error.
   */
  private fun send(method: String, args: List<Any?>?, callback: (Result<Any?>) -> Unit) {
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.here_wego.AndroidAutoNativeMethods.$method$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    channel.send(args) {
      if (it is List<*>) {
        if (it.size > 1) {
          // Index 2 is read as well, so an error reply must carry all three entries.
          callback(Result.failure(FlutterError(it[0] as String, it[1] as String, it[2])))
        } else {
          callback(Result.success(it.firstOrNull()))
        }
      } else {
        callback(Result.failure(AndroidAutoNativeChannels_gKt.createConnectionError(channelName)))
      }
    }
  }
}
