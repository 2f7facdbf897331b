/*
 * Codec for the start-up time channel that defines no custom types: every read and write passes
 * straight to StandardMessageCodec unchanged.
 */
package com.here.app.wego.platformchannels.pigeons

import io.flutter.plugin.common.StandardMessageCodec

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

internal class StartUpTimeChannelPigeonCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    return super.readValueOfType(type, buffer)
  }
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?)   {
    super.writeValue(stream, value)
  }
}
