/*
 * Packs start-up time channel replies as lists: a result alone, or an error as code, message and
 * details.
 */
package com.here.app.wego.platformchannels.pigeons

import android.util.Log

@Suppress("UNCHECKED_CAST", "MemberVisibilityCanBePrivate", "unused")
internal object StartUpTimeChannelPigeonUtils {
  fun wrapResult(result: Any?): List<Any?> {
    return listOf(result)
  }

  fun wrapError(exception: Throwable): List<Any?> {
    return if (exception is StartUpTimeChannelError) {
      listOf(
        exception.code,
        exception.message,
        exception.details
      )
    } else {
      // Any other throwable uses its class's simple name as code, its text as message, and its
      // cause and stack trace as details.
      listOf(
        exception.javaClass.simpleName,
        exception.toString(),
        "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception)
      )
    }
  }
  }
