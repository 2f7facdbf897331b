/*
 * Answers storage queries from Flutter over one method channel, delegating each call to
 * SDCardUtils with the context given at registration. registerChannel is the only way to create
 * the handler, because the constructor is private.
 */
package com.here.app.wego.sdcard

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class SDCardPlugin private constructor(
    private val applicationContext: Context
) : MethodChannel.MethodCallHandler {

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      "isSDCardAvailable" -> result.success(SDCardUtils.isSDCardAvailable(applicationContext))
      "getSDCardInfo" -> result.success(SDCardUtils.getSDCardInfo(applicationContext)?.asList())
      "getSDCardPath" -> result.success(SDCardUtils.getSDCardPath(applicationContext)?.absolutePath)
      else -> result.notImplemented()
    }
  }

  companion object {
    fun registerChannel(context: Context, messenger: BinaryMessenger) {
      MethodChannel(messenger,
                    "com.here.app.wego.sd_card/main").setMethodCallHandler(
          SDCardPlugin(context)
      )
    }
  }
}
